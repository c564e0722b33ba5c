/*
 * Registers a new account and, on success, stores it as the current user. doInBackground expects
 * name, email, password and mobile in that order. It returns 0 on success, 502 when no reply
 * arrives, or otherwise the server's own code. onPostExecute hides the fragment's progress and
 * either finishes the activity with REGISTER_SUCCESS_CODE or shows a toast with the network or
 * server message.
 */
package cn.lordatix.jtgb.fm927.task;

import android.os.AsyncTask;
import android.widget.Toast;

import cn.lordatix.jtgb.fm927.component.FM927MainAct;
import cn.lordatix.jtgb.fm927.domain.User;
import cn.lordatix.jtgb.fm927.domain.net.RegisterResult;
import cn.lordatix.jtgb.fm927.domain.net.WebServiceResult;
import cn.lordatix.jtgb.fm927.fragment.RegisterUserFgt;
import cn.lordatix.jtgb.fm927.service.IUserService;
import cn.lordatix.jtgb.fm927.service.IWebService;
import cn.lordatix.jtgb.fm927.service.impl.DefaultServiceLocator;

/** 
 * 注册验证
 */
public class RegisterTask extends AsyncTask<String, Integer, Integer> {

	private RegisterUserFgt mFragment;
	private String mError;
	/**
	 * Kept from the arguments because the register reply supplies only the token and user id.
	 */
	private String mNickName, mEmail;

	public RegisterTask(RegisterUserFgt fragment) {
		super();
		mFragment = fragment;
	}

	@Override
	protected Integer doInBackground(String... args) {
		Integer output = null;
		String nickName = args[0];
		String email = args[1];
		String password = args[2];
		String mobile = args[3];
		mNickName = nickName;
		mEmail = email;

		IWebService webSvr = (IWebService) DefaultServiceLocator
				.singleton().findService("FM927_WEB_SERVICE");
		// The service takes the password first, unlike the task's argument order, so the order
		// here must match register's signature.
		WebServiceResult<RegisterResult, Object> result = webSvr.register(
				password, nickName, email, mobile);
		if (result != null) {
			if (result.getResult() == 0) {
				// 得到成功结果
				RegisterResult content = new RegisterResult();
				result.getContent(content);
				// 更新当前用户
				IUserService usrSvr = (IUserService) DefaultServiceLocator
						.singleton().findService("FM927_USER_SERVICE");
				// No user name is set here, unlike the login tasks; the nickname, email and mobile
				// come straight from the form.
				User user = new User();
				user.setEmail(mEmail);
				user.setNickName(mNickName);
				user.setMobile(mobile);
				user.setToken(content.getToken());
				user.setUserId(content.getUserId());
				usrSvr.setCurrentUser(user);
				output = 0;
			} else {
				// 得到失败结果
				mError = result.getMessage();
				// The server's nonzero code is returned as is; a code of exactly 502 would show
				// the network toast instead of mError.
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
		// Skips all UI work once the fragment has lost its activity.
		if (mFragment.getActivity() == null) {
			return;
		}
		mFragment.hideProgress();
		if (result == 0) {
			Toast.makeText(mFragment.getActivity(), "注册成功！",
					Toast.LENGTH_SHORT).show();
			// 返回上一个页面
			mFragment.getActivity().setResult(FM927MainAct.REGISTER_SUCCESS_CODE);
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
