/*
 * Fetches lottery info for the current user and routes it to one of two update methods on the
 * shake screen. The single Boolean argument is passed to getLotteryInfo and is also remembered in
 * next. onPostExecute calls update when next is false and updateNext when it is true. A null reply
 * or a collected screen skips both.
 */
package cn.lordatix.jtgb.fm927.task;

import android.os.AsyncTask;

import cn.lordatix.jtgb.fm927.component.FM927ShakeAct;
import cn.lordatix.jtgb.fm927.domain.User;
import cn.lordatix.jtgb.fm927.domain.net.LotteryInfoResult;
import cn.lordatix.jtgb.fm927.domain.net.WebServiceResult;
import cn.lordatix.jtgb.fm927.service.IUserService;
import cn.lordatix.jtgb.fm927.service.IWebService;
import cn.lordatix.jtgb.fm927.service.impl.DefaultServiceLocator;

import java.lang.ref.WeakReference;

public class LotteryInfoTask extends
		AsyncTask<Boolean, Void, LotteryInfoResult> {

	private WeakReference<FM927ShakeAct> mAct;
	/**
	 * Written on the worker thread in doInBackground and read in onPostExecute; AsyncTask makes
	 * fields set in the background step visible in onPostExecute.
	 */
	private boolean next;

	public LotteryInfoTask(FM927ShakeAct act) {
		super();
		mAct = new WeakReference<FM927ShakeAct>(act);
	}

	@Override
	protected LotteryInfoResult doInBackground(Boolean... args) {

		LotteryInfoResult output = null;
		// Unboxing a null argument here throws NullPointerException.
		next = args[0].booleanValue();
		IWebService webSvr = (IWebService) DefaultServiceLocator
				.singleton().findService("FM927_WEB_SERVICE");
		IUserService usrSvr = (IUserService) DefaultServiceLocator
				.singleton().findService("FM927_USER_SERVICE");
		User usr = usrSvr.getCurrentUser();
		WebServiceResult<LotteryInfoResult, Object> result = webSvr
				.getLotteryInfo(usr.getUserId(), usr.getToken(), args[0]);
		if (result != null) {
			output = new LotteryInfoResult();
			output.setR(result.getResult());
			output.setM(result.getMessage());
			result.getContent(output);
		}
		return output;
	}

	@Override
	protected void onPostExecute(LotteryInfoResult result) {
		FM927ShakeAct act = mAct.get();
		if (act != null && result != null) {
			if (!next) {
				act.update(result);
			} else {
				act.updateNext(result);
			}
		}
		super.onPostExecute(result);
	}
}
