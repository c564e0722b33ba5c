/*
 * Fetches program info for the current user and passes it to the shake screen. The first argument,
 * pc, goes to getProgramInfo along with the user's id and token. Only the content is copied into a
 * ProgramInfoResult, not the status code or message. onPostExecute calls update when the reply was
 * non-null and the screen still exists.
 */
package cn.lordatix.jtgb.fm927.task;

import android.os.AsyncTask;

import cn.lordatix.jtgb.fm927.component.FM927ShakeAct;
import cn.lordatix.jtgb.fm927.domain.User;
import cn.lordatix.jtgb.fm927.domain.net.ProgramInfoResult;
import cn.lordatix.jtgb.fm927.domain.net.WebServiceResult;
import cn.lordatix.jtgb.fm927.service.IUserService;
import cn.lordatix.jtgb.fm927.service.IWebService;
import cn.lordatix.jtgb.fm927.service.impl.DefaultServiceLocator;

import java.lang.ref.WeakReference;

public class ProgramInfoTask extends
		AsyncTask<String, Void, ProgramInfoResult> {

	/**
	 * Weak so the task does not keep a closed screen in memory.
	 */
	private WeakReference<FM927ShakeAct> mAct;

	public ProgramInfoTask(FM927ShakeAct act) {
		super();
		mAct = new WeakReference<FM927ShakeAct>(act);
	}

	@Override
	protected ProgramInfoResult doInBackground(String... args) {
		// Only the first argument is used; calling execute without one throws
		// ArrayIndexOutOfBoundsException.
		String pc = args[0];
		ProgramInfoResult output = null;
		IWebService webSvr = (IWebService) DefaultServiceLocator
				.singleton().findService("FM927_WEB_SERVICE");
		IUserService usrSvr = (IUserService) DefaultServiceLocator
				.singleton().findService("FM927_USER_SERVICE");
		User usr = usrSvr.getCurrentUser();
		WebServiceResult<ProgramInfoResult, Object> result = webSvr
				.getProgramInfo(usr.getUserId(), usr.getToken(), pc);
		if (result != null) {
			output = new ProgramInfoResult();
			result.getContent(output);
		}
		return output;
	}

	@Override
	protected void onPostExecute(ProgramInfoResult result) {
		FM927ShakeAct act = mAct.get();
		if (act != null && result != null) {
			act.update(result);
		}
		super.onPostExecute(result);
	}

}
