/*
 * Sends an edited nickname, email and mobile number for the current user to the web service in the
 * background and, on success, writes them back into the stored current user. The background step
 * returns 0 for success, 502 when there is no response, or the service's own nonzero code with its
 * message kept in mError. The UI step then hides progress, shows a toast for that outcome and
 * locks the edit fields only on success.
 */
package cn.lordatix.jtgb.fm927.task;

import android.os.AsyncTask;
import android.widget.Toast;

import cn.lordatix.jtgb.fm927.domain.User;
import cn.lordatix.jtgb.fm927.domain.net.UpdateUserResult;
import cn.lordatix.jtgb.fm927.domain.net.WebServiceResult;
import cn.lordatix.jtgb.fm927.fragment.UserProfileFgt;
import cn.lordatix.jtgb.fm927.service.IUserService;
import cn.lordatix.jtgb.fm927.service.IWebService;
import cn.lordatix.jtgb.fm927.service.impl.DefaultServiceLocator;

public class UpdateUserProfileTask extends AsyncTask<String, Integer, Integer> {
	/**
	 * Set only when the service returns a nonzero code, then read by onPostExecute as the toast
	 * text.
	 */
	private String mError;
	private UserProfileFgt mFragment;

	public UpdateUserProfileTask(UserProfileFgt fragment) {
		this.mFragment = fragment;
	}

	@Override
	protected Integer doInBackground(String... params) {
		// Params must be passed as nickname, email, mobile; fewer than three throws
		// ArrayIndexOutOfBoundsException.
		String nickName = params[0];
		String email = params[1];
		String mobile = params[2];

		Integer integer = null;

		IUserService usrSvr = (IUserService) DefaultServiceLocator.singleton()
				.findService("FM927_USER_SERVICE");

		User usr = usrSvr.getCurrentUser();

		IWebService webSvr = (IWebService) DefaultServiceLocator.singleton()
				.findService("FM927_WEB_SERVICE");

		// The service takes email, mobile, nickname in that order, which differs from the order of
		// params.
		WebServiceResult<UpdateUserResult, Object> result = webSvr.updateUser(
				usr.getUserId(), usr.getToken(), email, mobile, nickName);
		if (result != null) {
			if (result.getResult() == 0) {
				usr.setEmail(email);
				usr.setNickName(nickName);
				usr.setMobile(mobile);
				usrSvr.setCurrentUser(usr);
				integer = 0;
			} else {
				mError = result.getMessage();
				integer = result.getResult();
			}
		} else {
			integer = 502;
		}

		return integer;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// A null activity means the fragment is detached, so no view or toast is touched.
		if (mFragment.getActivity() == null) {
			return;
		}
		mFragment.hideProgress();
		if (result == 0) {
			Toast.makeText(mFragment.getActivity(), "修改用户信息成功！",
					Toast.LENGTH_SHORT).show();
			mFragment.disableAllEdits();
		} else if (result == 502) {
			Toast.makeText(mFragment.getActivity(), "网络不可用！",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(mFragment.getActivity(), mError, Toast.LENGTH_SHORT)
					.show();
		}

	}
}
