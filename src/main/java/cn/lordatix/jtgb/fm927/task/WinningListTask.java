/*
 * Fetches the current user's winning list from the web service in the background and hands it to
 * the shake-list activity. The activity is held through a weak reference, so the task does not
 * keep a closed activity alive. The service's code, message and content are gathered into one
 * WinningListResult.
 */
package cn.lordatix.jtgb.fm927.task;

import android.os.AsyncTask;

import cn.lordatix.jtgb.fm927.component.FM927ShakeListAct;
import cn.lordatix.jtgb.fm927.domain.User;
import cn.lordatix.jtgb.fm927.domain.net.WebServiceResult;
import cn.lordatix.jtgb.fm927.domain.net.WinningListResult;
import cn.lordatix.jtgb.fm927.service.IUserService;
import cn.lordatix.jtgb.fm927.service.IWebService;
import cn.lordatix.jtgb.fm927.service.impl.DefaultServiceLocator;

import java.lang.ref.WeakReference;

public class WinningListTask extends
		AsyncTask<Void, Void, WinningListResult> {
	
	/**
	 * Read once in onPostExecute; it is null if the activity has been garbage collected.
	 */
	private WeakReference<FM927ShakeListAct> mAct;
	
	public WinningListTask( FM927ShakeListAct act) {
		this.mAct = new WeakReference<FM927ShakeListAct>(act);
	}

	@Override
	protected WinningListResult doInBackground(Void... arg0) {
		WinningListResult ret = null;

		IWebService webSvr = (IWebService) DefaultServiceLocator.singleton()
				.findService("FM927_WEB_SERVICE");
		
		IUserService usrSvr = (IUserService) DefaultServiceLocator.singleton()
				.findService("FM927_USER_SERVICE");
		
		User usr = usrSvr.getCurrentUser();

		WebServiceResult<WinningListResult, Object> result = webSvr
				.getWinningList(usr.getUserId(), usr.getToken());


		// A null response gives a null result, which is not handed to update; otherwise the code and
		// message are copied before the content fills ret.
		if (result != null) {
			ret = new WinningListResult();
			ret.setR(result.getResult());
			ret.setM(result.getMessage());
			// ret is passed in to be filled with the response content.
			result.getContent(ret);
		}

		return ret;
	}

	@Override
	protected void onPostExecute(WinningListResult result) {
		FM927ShakeListAct act = mAct.get();
		// update receives the result whatever its code, so failures reach the activity through
		// getR and getM.
		if (act != null && result != null) {
			act.update( result);
		}
		super.onPostExecute(result);
	}
}
