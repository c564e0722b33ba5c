/*
 * Wraps each server call of the FM927 backend in one blocking method that turns its arguments into
 * a GET query string, sends it, and parses the reply. Every call follows the same path: a params
 * object's toHttpGetParams() builds the query, getHttpClientProxy() supplies one shared client,
 * UTF8ResponseHandler turns the response into a string, and WebServiceResult.parseWebServiceResult
 * converts that string into the typed result. A transport failure or a status of 300 or more is
 * caught, printed, and turned into a null return, so callers must null-check every result. The
 * shared client is created on the first request and closed in onDestroy.
 */
package cn.lordatix.jtgb.fm927.service.impl;

import android.app.Application;
import android.util.Log;

import cn.lordatix.jtgb.download.HttpClientProxy;
import cn.lordatix.jtgb.download.NetUtil;
import cn.lordatix.jtgb.fm927.config.ServerConfig;
import cn.lordatix.jtgb.fm927.domain.net.AwardListParams;
import cn.lordatix.jtgb.fm927.domain.net.AwardListResult;
import cn.lordatix.jtgb.fm927.domain.net.LoginParams;
import cn.lordatix.jtgb.fm927.domain.net.LoginResult;
import cn.lordatix.jtgb.fm927.domain.net.LogoutParams;
import cn.lordatix.jtgb.fm927.domain.net.LogoutResult;
import cn.lordatix.jtgb.fm927.domain.net.LotteryInfoParams;
import cn.lordatix.jtgb.fm927.domain.net.LotteryInfoResult;
import cn.lordatix.jtgb.fm927.domain.net.LuckyDrawParams;
import cn.lordatix.jtgb.fm927.domain.net.LuckyDrawResult;
import cn.lordatix.jtgb.fm927.domain.net.MainNewsListResult;
import cn.lordatix.jtgb.fm927.domain.net.ProgramInfoParams;
import cn.lordatix.jtgb.fm927.domain.net.ProgramInfoResult;
import cn.lordatix.jtgb.fm927.domain.net.RegisterParams;
import cn.lordatix.jtgb.fm927.domain.net.RegisterResult;
import cn.lordatix.jtgb.fm927.domain.net.ServerRuntimeParams;
import cn.lordatix.jtgb.fm927.domain.net.ServerRuntimeResult;
import cn.lordatix.jtgb.fm927.domain.net.ThirdPartyLoginInfo;
import cn.lordatix.jtgb.fm927.domain.net.TrafficDeltaParams;
import cn.lordatix.jtgb.fm927.domain.net.TrafficDeltaResult;
import cn.lordatix.jtgb.fm927.domain.net.UpdatePasswordParams;
import cn.lordatix.jtgb.fm927.domain.net.UpdatePasswordResult;
import cn.lordatix.jtgb.fm927.domain.net.UpdateUserParams;
import cn.lordatix.jtgb.fm927.domain.net.UpdateUserResult;
import cn.lordatix.jtgb.fm927.domain.net.UserProfileParams;
import cn.lordatix.jtgb.fm927.domain.net.UserProfileResult;
import cn.lordatix.jtgb.fm927.domain.net.WebServiceResult;
import cn.lordatix.jtgb.fm927.domain.net.WinningListResult;
import cn.lordatix.jtgb.fm927.service.BaseService;
import cn.lordatix.jtgb.fm927.service.IWebService;

import com.google.gson.Gson;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class FM927WebService extends BaseService implements IWebService {

    private static final String TAG = "FM927WebService";

    @Override
    public void onCreate(Application app) {
        super.onCreate(app);
        // The service is marked ready as soon as base setup ends, because it does no startup
        // network work; the HTTP client is built later, on the first request.
        setReady(true);
    }

    @Override
    public void onDestroy() {
        // The client exists only if at least one request ran, so a service that was never used has
        // nothing to close here.
        if (mHttpClientProxy != null) mHttpClientProxy.close();
        super.onDestroy();
    }

    /**
     * Returns null if the request fails at the transport level or the server answers with a status
     * of 300 or more, because both reach the catch blocks below.
     */
    @Override
    public WebServiceResult<TrafficDeltaResult, Object> getLatestTrafficDelta(String token, long startTimeStamp, long endTimeStamp, double longitude, double latitude,
            double altitude) {
        WebServiceResult<TrafficDeltaResult, Object> result = null;
        String url = ServerConfig.getTrafficDeltaUrl();
        HttpGet request = null;
        // A start time of exactly 1 sends the bare URL with no query at all, so token, end time
        // and location are all dropped; for example, (token, 1, 5000, ...) requests only
        // getTrafficDeltaUrl(), while (token, 2, 5000, ...) carries all six parameters.
        if (1 == startTimeStamp) {
            request = new HttpGet(url);
            Log.d(TAG, url);
        } else {
            TrafficDeltaParams params = new TrafficDeltaParams();
            params.setToken(token);
            params.setBeginTime(startTimeStamp);
            params.setEndTime(endTimeStamp);
            params.setLongitude(longitude);
            params.setLatitude(latitude);
            params.setAltitude(altitude);
            // The params object owns the encoding, so this method only joins its output to the
            // base URL with "?".
            String pstr = params.toHttpGetParams();
            request = new HttpGet(url + "?" + pstr);
            Log.d(TAG, url + "?" + pstr);
        }

        try {
            ResponseHandler<String> responseHandler = new UTF8ResponseHandler();
            String response = getHttpClientProxy().execute(request, responseHandler);
            Log.d(TAG, response);
            result = WebServiceResult.parseWebServiceResult(response);

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public WebServiceResult<RegisterResult, Object> register(String password, String userName, String email, String mobile) {
        WebServiceResult<RegisterResult, Object> result = null;
        String url = ServerConfig.getRegisterUrl();
        RegisterParams params = new RegisterParams();
        params.setPassword(password);
        params.setName(userName);
        params.setEmail(email);
        params.setMobile(mobile);
        String pstr = params.toHttpGetParams();
        HttpGet request = new HttpGet(url + "?" + pstr);
        // the query string carries the password, so only the base url is logged
        Log.d(TAG, url);
        try {
            ResponseHandler<String> responseHandler = new UTF8ResponseHandler();
            String response = getHttpClientProxy().execute(request, responseHandler);
            Log.d(TAG, response);
            result = WebServiceResult.parseWebServiceResult(response);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public WebServiceResult<LoginResult, Object> login(String userName, String password, ThirdPartyLoginInfo thirdPartyInfo) {
        WebServiceResult<LoginResult, Object> result = null;
        String url = ServerConfig.getLoginUrl();
        LoginParams params = new LoginParams();
        params.setPassword(password);
        params.setUserName(userName);
        Gson gson=new Gson();
        // The whole third-party login object is serialized to one JSON string and sent as a single
        // query parameter, not as separate fields.
        String threeInfo=gson.toJson(thirdPartyInfo,ThirdPartyLoginInfo.class);
        params.setThirdPartyInfo(threeInfo);
        String pstr = params.toHttpGetParams();
        HttpGet request = new HttpGet(url + "?" + pstr);
        // the query string carries the password, so only the base url is logged
        Log.d(TAG, url);
        try {
            ResponseHandler<String> responseHandler = new UTF8ResponseHandler();
            String response = getHttpClientProxy().execute(request, responseHandler);
            Log.d(TAG, response);
            result = WebServiceResult.parseWebServiceResult(response);
            return result;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public WebServiceResult<LogoutResult, Object> logout(long userId, String token) {
        WebServiceResult<LogoutResult, Object> result = null;
        String url = ServerConfig.getLogoutUrl();
        LogoutParams params = new LogoutParams();
        params.setToken(token);
        params.setUserId(userId);
        String pstr = params.toHttpGetParams();
        HttpGet request = new HttpGet(url + "?" + pstr);
        Log.d(TAG, url + "?" + pstr);
        try {
            ResponseHandler<String> responseHandler = new UTF8ResponseHandler();
            String response = getHttpClientProxy().execute(request, responseHandler);
            Log.d(TAG, response);
            result = WebServiceResult.parseWebServiceResult(response);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public WebServiceResult<UserProfileResult, Object> userProfile(long userId, String token) {
        WebServiceResult<UserProfileResult, Object> result = null;
        String url = ServerConfig.getUserProfileUrl();
        UserProfileParams params = new UserProfileParams();
        params.setToken(token);
        params.setUserId(userId);
        String pstr = params.toHttpGetParams();
        HttpGet request = new HttpGet(url + "?" + pstr);
        Log.d(TAG, url + "?" + pstr);
        try {
            ResponseHandler<String> responseHandler = new UTF8ResponseHandler();
            String response = getHttpClientProxy().execute(request, responseHandler);
            Log.d(TAG, response);
            result = WebServiceResult.parseWebServiceResult(response);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public WebServiceResult<UpdateUserResult, Object> updateUser(long userId, String token, String email, String mobile, String nickName) {
        WebServiceResult<UpdateUserResult, Object> result = null;
        String url = ServerConfig.getUpdateUserUrl();
        UpdateUserParams params = new UpdateUserParams();
        params.setToken(token);
        params.setUserId(userId);
        params.setEmail(email);
        params.setMobile(mobile);
        params.setNickName(nickName);
        String pstr = params.toHttpGetParams();
        HttpGet request = new HttpGet(url + "?" + pstr);
        Log.d(TAG, url + "?" + pstr);
        try {
            ResponseHandler<String> responseHandler = new UTF8ResponseHandler();
            String response = getHttpClientProxy().execute(request, responseHandler);
            Log.d(TAG, response);
            return  WebServiceResult.parseWebServiceResult(response);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public WebServiceResult<UpdatePasswordResult, Object> updatePassword(long userId, String token, String oldPwd, String newPwd) {
        WebServiceResult<UpdatePasswordResult, Object> result = null;
        String url = ServerConfig.getUpdatePasswordUrl();
        UpdatePasswordParams params = new UpdatePasswordParams();
        params.setToken(token);
        params.setUserId(userId);
        params.setOldPassword(oldPwd);
        params.setNewPassword(newPwd);
        String pstr = params.toHttpGetParams();
        HttpGet request = new HttpGet(url + "?" + pstr);
        // the query string carries the passwords, so only the base url is logged
        Log.d(TAG, url);
        try {
            ResponseHandler<String> responseHandler = new UTF8ResponseHandler();
            String response = getHttpClientProxy().execute(request, responseHandler);
            Log.d(TAG, response);
            return WebServiceResult.parseWebServiceResult(response);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public WebServiceResult<MainNewsListResult, Object> getMainNewsList() {
        WebServiceResult<MainNewsListResult, Object> result = null;
        String url = ServerConfig.getMainNewsListUrl();
        // No query string is appended, so the request URL is exactly the configured one, and it is
        // not logged before sending.
        HttpGet request = new HttpGet(url);
        try {
            ResponseHandler<String> responseHandler = new UTF8ResponseHandler();
            String response = getHttpClientProxy().execute(request, responseHandler);
            Log.d(TAG, response);
            result = WebServiceResult.parseWebServiceResult(response);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }


    @Override
    public WebServiceResult<AwardListResult, Object> getAwardList(long userId, String token, String lc) {
        WebServiceResult<AwardListResult, Object> result = null;
        String url = ServerConfig.getAwardListUrl();
        AwardListParams params = new AwardListParams();
        params.setToken(token);
        params.setUserId(userId);
        String pstr = params.toHttpGetParams();
        HttpGet request = new HttpGet(url + "?" + pstr);
        try {
            Log.d(TAG, url + "?" + pstr);
            ResponseHandler<String> responseHandler = new UTF8ResponseHandler();
            String response = getHttpClientProxy().execute(request, responseHandler);
            Log.d(TAG, response);
            result = WebServiceResult.parseWebServiceResult(response);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public WebServiceResult<WinningListResult, Object> getWinningList(long userId, String token) {
        WebServiceResult<WinningListResult, Object> result = null;
        String url = ServerConfig.getWinningListUrl();
        LotteryInfoParams params = new LotteryInfoParams();
        params.setToken(token);
        params.setUserId(userId);
        String pstr = params.toHttpGetParams();
        HttpGet request = new HttpGet(url + "?" + pstr);
        try {
            Log.d(TAG, url + "?" + pstr);
            ResponseHandler<String> responseHandler = new UTF8ResponseHandler();
            String response = getHttpClientProxy().execute(request, responseHandler);
            Log.d(TAG, response);
            result = WebServiceResult.parseWebServiceResult(response);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public WebServiceResult<LotteryInfoResult, Object> getLotteryInfo(long userId, String token, boolean next) {
        WebServiceResult<LotteryInfoResult, Object> result = null;
        String url = ServerConfig.getLotteryInfoUrl();
        LotteryInfoParams params = new LotteryInfoParams();
        params.setToken(token);
        params.setUserId(userId);
        // When next is false, s stays unset, and toHttpGetParams() decides whether it appears in
        // the query at all.
        if (next) params.setS("next");
        String pstr = params.toHttpGetParams();
        HttpGet request = new HttpGet(url + "?" + pstr);
        try {
            Log.d(TAG, url + "?" + pstr);
            ResponseHandler<String> responseHandler = new UTF8ResponseHandler();
            String response = getHttpClientProxy().execute(request, responseHandler);
            Log.d(TAG, response);
            result = WebServiceResult.parseWebServiceResult(response);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public WebServiceResult<ProgramInfoResult, Object> getProgramInfo(long userId, String token, String pc) {
        WebServiceResult<ProgramInfoResult, Object> result = null;
        String url = ServerConfig.getProgramInfoUrl();
        ProgramInfoParams params = new ProgramInfoParams();
        params.setToken(token);
        params.setUserId(userId);
        params.setPc(pc);
        String pstr = params.toHttpGetParams();
        HttpGet request = new HttpGet(url + "?" + pstr);
        try {
            Log.d(TAG, url + "?" + pstr);
            ResponseHandler<String> responseHandler = new UTF8ResponseHandler();
            String response = getHttpClientProxy().execute(request, responseHandler);
            Log.d(TAG, response);
            result = WebServiceResult.parseWebServiceResult(response);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public WebServiceResult<LuckyDrawResult, Object> getLuckyDraw(long userId, String token) {
        WebServiceResult<LuckyDrawResult, Object> result = null;
        String url = ServerConfig.getLuckyDrawUrl();
        LuckyDrawParams params = new LuckyDrawParams();
        params.setToken(token);
        params.setUserId(userId);
        String pstr = params.toHttpGetParams();
        HttpGet request = new HttpGet(url + "?" + pstr);
        try {
            Log.d(TAG, url + "?" + pstr);
            ResponseHandler<String> responseHandler = new UTF8ResponseHandler();
            String response = getHttpClientProxy().execute(request, responseHandler);
            Log.d(TAG, response);
            result = WebServiceResult.parseWebServiceResult(response);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public WebServiceResult<ServerRuntimeResult, Object> getServerRuntime(String token) {
        WebServiceResult<ServerRuntimeResult, Object> result = null;
        String url = ServerConfig.getServerRuntime();
        ServerRuntimeParams params = new ServerRuntimeParams();
        params.setToken(token);
        String pstr = params.toHttpGetParams();
        HttpGet request = new HttpGet(url + "?" + pstr);
        try {
            Log.d(TAG, url + "?" + pstr);
            ResponseHandler<String> responseHandler = new UTF8ResponseHandler();
            String response = getHttpClientProxy().execute(request, responseHandler);
            Log.d(TAG, response);
            result = WebServiceResult.parseWebServiceResult(response);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Holds the one client shared by every request; it stays null until the first call to
     * getHttpClientProxy().
     */
    public HttpClientProxy mHttpClientProxy;

    /**
     * Creates the client from NetUtil with the application returned by getApp() on first use, then
     * returns the same instance on each later call until onDestroy closes it.
     */
    protected HttpClientProxy getHttpClientProxy() {
        if (mHttpClientProxy == null) {
            mHttpClientProxy = NetUtil.getHttpClient(getApp());
        }
        return mHttpClientProxy;
    }


    /**
     * Converts an HTTP response into its body text, or throws for error statuses so that each
     * calling method's catch block turns the failure into a null result.
     */
    private final class UTF8ResponseHandler implements ResponseHandler<String> {
        @Override
        public String handleResponse(HttpResponse response) throws HttpResponseException, IOException {
            StatusLine statusLine = response.getStatusLine();
            // Any status of 300 or more is treated as a failure, so redirects count as errors here
            // just as 404 or 500 do; 2xx replies are returned as text.
            if (statusLine.getStatusCode() >= 300) {
                throw new HttpResponseException(statusLine.getStatusCode(), statusLine.getReasonPhrase());
            }

            HttpEntity entity = response.getEntity();
            // EntityUtils uses UTF-8 only when the response declares no charset of its own, and a
            // response with no body yields null instead of an empty string.
            return entity == null ? null : EntityUtils.toString(entity, "UTF-8");
        }
    }
}
