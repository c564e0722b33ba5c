/*
 * Fetches the current user's award list off the main thread and hands it to the shake-list screen.
 * doInBackground looks up the web and user services, calls getAwardList with the user's id and
 * token, and copies the status code, message and content into a fresh AwardListResult.
 * onPostExecute then passes that result to update, but only if the screen still exists and a reply
 * came back. The varargs arguments are ignored.
 */
package cn.lordatix.jtgb.fm927.task;

import android.os.AsyncTask;

import cn.lordatix.jtgb.fm927.component.FM927ShakeListAct;
import cn.lordatix.jtgb.fm927.domain.User;
import cn.lordatix.jtgb.fm927.domain.net.AwardListResult;
import cn.lordatix.jtgb.fm927.domain.net.WebServiceResult;
import cn.lordatix.jtgb.fm927.service.IUserService;
import cn.lordatix.jtgb.fm927.service.IWebService;
import cn.lordatix.jtgb.fm927.service.impl.DefaultServiceLocator;

import java.lang.ref.WeakReference;

public class AwardListTask extends AsyncTask<String, Void, AwardListResult> {

	/**
	 * Held weakly so a closed screen can be garbage-collected while the request runs; get() then
	 * returns null and the update is skipped.
	 */
	private WeakReference<FM927ShakeListAct> mAct;

	public AwardListTask(FM927ShakeListAct act) {
		super();
		mAct = new WeakReference<FM927ShakeListAct>(act);
	}

	@Override
	protected AwardListResult doInBackground(String... args) {
		AwardListResult output = null;
		IWebService webSvr = (IWebService) DefaultServiceLocator
				.singleton().findService("FM927_WEB_SERVICE");
		IUserService usrSvr = (IUserService) DefaultServiceLocator
				.singleton().findService("FM927_USER_SERVICE");
		User usr = usrSvr.getCurrentUser();
		WebServiceResult<AwardListResult, Object> result = webSvr
				.getAwardList(usr.getUserId(), usr.getToken(), null);
		// A null reply means no answer from the service; output stays null and onPostExecute skips
		// the update.
		if (result != null) {
			output = new AwardListResult();
			output.setR(result.getResult());
			output.setM(result.getMessage());
			result.getContent(output);
		}
		return output;
	}

	@Override
	protected void onPostExecute(AwardListResult result) {
		FM927ShakeListAct act = mAct.get();
		if (act != null && result != null) {
			act.update(result);
		}
		super.onPostExecute(result);
	}
}
