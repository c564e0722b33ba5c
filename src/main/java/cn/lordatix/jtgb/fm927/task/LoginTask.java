/*
 * Logs in with a user name and password, then fetches the profile and stores the combined data as
 * the current user. The two web calls must run in this order because the profile request needs the
 * user id and token from the login reply. doInBackground returns 0 on success, 502 when either
 * call returns null, or otherwise the server's own code with its message saved in mError.
 * onPostExecute, on the UI thread, hides the fragment's progress and either finishes the activity
 * with LOGIN_SUCCESS_CODE or shows a toast.
 */
package cn.lordatix.jtgb.fm927.task;

import android.os.AsyncTask;
import android.widget.Toast;

import cn.lordatix.jtgb.fm927.component.FM927MainAct;
import cn.lordatix.jtgb.fm927.domain.User;
import cn.lordatix.jtgb.fm927.domain.net.LoginResult;
import cn.lordatix.jtgb.fm927.domain.net.UserProfileResult;
import cn.lordatix.jtgb.fm927.domain.net.WebServiceResult;
import cn.lordatix.jtgb.fm927.fragment.UserLoginFgt;
import cn.lordatix.jtgb.fm927.service.IUserService;
import cn.lordatix.jtgb.fm927.service.IWebService;
import cn.lordatix.jtgb.fm927.service.impl.DefaultServiceLocator;

/** 
 * 登录验证
 */
public class LoginTask extends AsyncTask<String, Integer, Integer> {

	private UserLoginFgt mFragment;
	/**
	 * Set only on the server-failure paths; onPostExecute reads it for the toast on any code other
	 * than 0 and 502.
	 */
	private String mError;
	/**
	 * Kept because the login reply carries no user name; it becomes the stored user name, while
	 * the nickname comes from the profile.
	 */
	private String mNickName;

	public LoginTask(UserLoginFgt fragment) {
		super();
		mFragment = fragment;
	}

	@Override
	protected Integer doInBackground(String... args) {
		Integer output = null;
		// Expects at least two arguments, name then password; fewer throws
		// ArrayIndexOutOfBoundsException on the worker thread.
		String nickName = args[0];
		String password = args[1];
		mNickName = nickName;

		IWebService webSvr = (IWebService) DefaultServiceLocator
				.singleton().findService("FM927_WEB_SERVICE");
		WebServiceResult<LoginResult, Object> result = webSvr.login(
				nickName, password, null);
		if (result != null) {
			if (result.getResult() == 0) {
				// 得到成功结果
				LoginResult content = new LoginResult();
				result.getContent(content);
				// 获取账户信息
				WebServiceResult<UserProfileResult, Object> userProfileResult = webSvr
						.userProfile(content.getUserId(), content.getToken());
				if (userProfileResult != null) {
					if (userProfileResult.getResult() == 0) {
						// 获取账户信息成功
						UserProfileResult profileContent = new UserProfileResult();
						userProfileResult.getContent(profileContent);
						// 更新当前用户
						IUserService usrSvr = (IUserService) DefaultServiceLocator
								.singleton().findService("FM927_USER_SERVICE");
						User user = new User();
						user.setUserName(mNickName);
						user.setNickName(profileContent.getNickName());
						user.setToken(content.getToken());
						user.setUserId(content.getUserId());
						user.setEmail(profileContent.getEmail());
						user.setMobile(profileContent.getMobile());
						usrSvr.setCurrentUser(user);
						// 0 is the local success code, matched in onPostExecute.
						output = 0;
					} else {
						mError = userProfileResult.getMessage();
						// A failed profile request reports its own code, so the user sees the
						// profile error even though the login itself succeeded.
						output = userProfileResult.getResult();
					}
				} else {
					// 网络不可用
					output = 502;
				}
			} else {
				// 得到失败结果
				mError = result.getMessage();
				output = result.getResult();
			}
		} else {
			// 网络不可用
			output = 502;
		}
		return output;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// A fragment detached from its activity returns null here, so the task stops before
		// touching any views.
		if (mFragment.getActivity() == null) {
			return;
		}
		mFragment.hideProgress();
		// result is unboxed here; every branch of doInBackground assigns a value, so it is not
		// null.
		if (result == 0) {
			Toast.makeText(mFragment.getActivity(), "登录成功！",
					Toast.LENGTH_SHORT).show();
			// 返回上一个页面
			mFragment.getActivity().setResult(FM927MainAct.LOGIN_SUCCESS_CODE);
			mFragment.getActivity().finish();
		} else if (result == 502) {
			// 网络不可用
			Toast.makeText(mFragment.getActivity(), "网络不可用！",
					Toast.LENGTH_SHORT).show();
		} else {
			// 失败
			Toast.makeText(mFragment.getActivity(), mError,
					Toast.LENGTH_SHORT).show();
		}
	}

}
