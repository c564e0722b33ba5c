package cn.lordatix.jtgb;

import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Base for web service clients. The static helpers take namespace and url as arguments and do not
 * read the fields below.
 */
public abstract class GirandroidWebService {
    private static final String TAG = GirandroidWebService.class.getSimpleName();
    /**
     * web service命名空间
     */
    protected String namespace = "http://webservice.gira/";
    
    /**
     * web service URL
     */
    protected String url;
    
    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * get Web Service response and convert it to a java object.  The web server return json text, with Gson to convert text to json
     * @param url web service WSDL url
     * @param methodName web service method name
     * @param params parameter list name(key)-value pair map
     * @param clazz java class
     * @return
     */
    public static<T> T getWSResponseJson(String namespace, String url, String methodName, Map<String, Object> params, Class<? extends T> clazz) 
            throws IOException {
        // Each map entry becomes one SOAP property, in the map's iteration order. A null or empty
        // map sends the call with no properties.
        SoapObject request = new SoapObject(namespace, methodName);
        if (params != null && params.size() > 0)  {
            Set<Entry<String, Object>> paramsSet = params.entrySet();
            Iterator<Entry<String, Object>> iterator = paramsSet.iterator();
            while (iterator.hasNext()) {
                Entry<String, Object> entry = iterator.next();
                request.addProperty(entry.getKey(), entry.getValue());
            }
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        
        // 1 min timeout
        HttpTransportSE httpTransportSE = new HttpTransportSE(GirandroidConfig.toServer(url), 60000);
        T retObject = null;
        
        try {
            // The endpoint url is passed as the SOAP action too.
            httpTransportSE.call(url, envelope);
            Object response = envelope.getResponse();
            if (response != null) {
                Gson gson = new Gson();
                Log.d(TAG, response.toString());
                // When String.class is requested, the raw response text is returned without Gson.
                // Otherwise the text is parsed as JSON into clazz.
                retObject = clazz == String.class ?  (T) response.toString() :          // just return the text of web server
                                                     gson.fromJson(response.toString(), clazz);
            }
        } catch (IOException e) {
            throw e;        // just throw this exception, there is a CANNOT RESOLVE HostName 
                            // or SocketTimeout exception that need to handle by the caller
        } catch (Exception e) {
            // XmlPullParserException, and other exception
            // these exceptions will never occur generally
            e.printStackTrace();
        }
        
        // This is null when the server gave no response, or when a non-IO exception was caught and
        // only printed.
        return retObject;
    }
    
    /**
     * call a restful service
     * @param url
     * @param queryParam query parameters
     * @return
     */
    public static String getRestfulResponse(String url, HashMap<String, String> queryParam) 
            throws IOException {
        // Keys are appended as given. Values are URL-encoded as UTF-8, so {"q":"a b"} appends
        // "q=a+b".
        StringBuffer getUrl = new StringBuffer(GirandroidConfig.toServer(url));
        
        // assemble the url with query param
        if (queryParam != null && queryParam.size() > 0) {
            getUrl.append("?");
            int i = 0;
            Set<Entry<String, String>> queryParamSet = queryParam.entrySet();
            for (Entry<String, String> entry : queryParamSet) {
                getUrl.append(entry.getKey());
                getUrl.append("=");
                getUrl.append(URLEncoder.encode(entry.getValue(), "utf8"));
                // i counts the entries written, so no separator follows the last pair.
                if (i != queryParam.size() - 1) {
                    getUrl.append("&");
                }
                ++i;
            }
        }
        
        // send http request
        Log.d(TAG, "getRestfulResponse " + getUrl.toString());
        return execute(new HttpGet(getUrl.toString()));
    }
    
    /**
     * Sends the request on a client of its own, which is shut down once the call is over.
     */
    private static String execute(HttpRequestBase request) throws IOException {
        HttpClient client = new DefaultHttpClient();
        HttpParams params = request.getParams();
        
        // Both the connect timeout and the read timeout are 30 s, set on this request's params.
        params.setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 30 * 1000);
        params.setParameter(HttpConnectionParams.SO_TIMEOUT, 30 * 1000);
        
        String ret = null;
        try {
            HttpResponse resp = client.execute(request);
            // Any status other than 200 aborts the request and returns null, with no body read.
            if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                request.abort();
            } else {
                HttpEntity entity = resp.getEntity();
                ret = EntityUtils.toString(entity, "utf8");
                // The body is already read into ret; this releases the entity's remaining content.
                entity.consumeContent();
            }
        } finally {
            client.getConnectionManager().shutdown();
        }
        
        return ret;
    }
    
    /**
     * call a restful service
     * @param url
     * @param queryParam query parameters
     * @return
     */
    public static String postRestfulResponse(String url, HashMap<String, String> queryParam) 
            throws IOException {
        // A null or empty map sends the POST with no entity.
        HttpPost httppost = new HttpPost(GirandroidConfig.toServer(url));
        
        // assemble the form body with query param
        if (queryParam != null && queryParam.size() > 0) {
            List<NameValuePair> postlist = new ArrayList<NameValuePair>();
            
            Set<Entry<String, String>> queryParamSet = queryParam.entrySet();
            for (Entry<String, String> entry : queryParamSet) {
                
                postlist.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                // The entity is rebuilt on every pass, so the one left set after the loop holds
                // all pairs, form-encoded as UTF-8.
                httppost.setEntity(new UrlEncodedFormEntity(postlist, "utf8"));
            }
        }
        
        // send http request
        Log.d(TAG, "postRestfulResponse " + url);

        return execute(httppost);
    }
}
