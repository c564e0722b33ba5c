/*
 * Changes the current user's password through the web service in the background and reports the
 * outcome on the fragment. doInBackground reduces the reply to a code: 0 on success, the server's
 * non-zero result with its message saved in mError, or 502 when no reply came back. onPostExecute
 * chooses the toast from that code and clears the fragment's fields on success.
 */
package cn.lordatix.jtgb.fm927.task;

import android.os.AsyncTask;
import android.widget.Toast;

import cn.lordatix.jtgb.fm927.domain.User;
import cn.lordatix.jtgb.fm927.domain.net.UpdatePasswordResult;
import cn.lordatix.jtgb.fm927.domain.net.WebServiceResult;
import cn.lordatix.jtgb.fm927.fragment.UpdatePasswordFgt;
import cn.lordatix.jtgb.fm927.service.IUserService;
import cn.lordatix.jtgb.fm927.service.IWebService;
import cn.lordatix.jtgb.fm927.service.impl.DefaultServiceLocator;

/**
 * 
 * @ClassName UpdatePasswordTask
 * @Description 更新密码任务服务
 * 
 */
public class UpdatePasswordTask extends AsyncTask<String, Integer, Integer>
{
	private UpdatePasswordFgt mFragment;
	/**
	 * Written on the background thread and read in onPostExecute, which AsyncTask runs after
	 * doInBackground completes.
	 */
	private String mError;

	public UpdatePasswordTask(UpdatePasswordFgt fragment)
	{
		mFragment = fragment;
	}

	@Override
	protected Integer doInBackground(String... params)
	{
		// params holds the old password first and the new one second.
		String oldPwd = params[0];
		String newPwd = params[1];

		IUserService usrSvr = (IUserService) DefaultServiceLocator.singleton()
				.findService("FM927_USER_SERVICE");
		User usr = usrSvr.getCurrentUser();
		IWebService webSvr = (IWebService) DefaultServiceLocator.singleton()
				.findService("FM927_WEB_SERVICE");
		WebServiceResult<UpdatePasswordResult, Object> result = webSvr.updatePassword(
				usr.getUserId(), usr.getToken(), oldPwd, newPwd);

		Integer code = 0;
		if (result != null)
		{
			if (result.getResult() == 0)
			{
				code = 0;
			}
			else
			{
				mError = result.getMessage();
				code = result.getResult();
			}
		}
		else
		{
			// 502: no network response
			code = 502;
		}

		return code;
	}

	@Override
	protected void onPostExecute(Integer result)
	{
		super.onPostExecute(result);
		
		// Stops before touching the UI when the fragment is no longer attached to an activity.
		if (mFragment.getActivity() == null)
		{
			return;
		}
		mFragment.hideProgress();
		if (result == 0)
		{
			Toast.makeText(mFragment.getActivity(), "修改密码成功！", Toast.LENGTH_SHORT)
					.show();
			mFragment.clearAll();
		}
		else if(result == 502)
		{
			Toast.makeText(mFragment.getActivity(), "网络不可用！", Toast.LENGTH_SHORT)
			.show();
		}
		else
		{
			Toast.makeText(mFragment.getActivity(), mError, Toast.LENGTH_SHORT)
					.show();
		}
	}

	
}
