/*
 * Loads the main news list and reports success or failure to the main screen. doInBackground calls
 * getMainNewsList without user credentials and copies the content into a MainNewsListResult.
 * onPostExecute calls updateMainNewsFail or updateMainNewsSuccess while the screen still exists.
 */
package cn.lordatix.jtgb.fm927.task;

import android.os.AsyncTask;

import cn.lordatix.jtgb.fm927.component.FM927MainAct;
import cn.lordatix.jtgb.fm927.domain.net.MainNewsListResult;
import cn.lordatix.jtgb.fm927.domain.net.WebServiceResult;
import cn.lordatix.jtgb.fm927.service.IWebService;
import cn.lordatix.jtgb.fm927.service.impl.DefaultServiceLocator;

import java.lang.ref.WeakReference;

public class MainNewsListTask extends
		AsyncTask<Void, Void, MainNewsListResult> {

	private WeakReference<FM927MainAct> mAct;

	public MainNewsListTask(FM927MainAct act) {
		super();
		mAct = new WeakReference<FM927MainAct>(act);
	}

	@Override
	protected MainNewsListResult doInBackground(Void... args) {

		MainNewsListResult output = null;
		IWebService webSvr = (IWebService) DefaultServiceLocator
				.singleton().findService("FM927_WEB_SERVICE");
		WebServiceResult<MainNewsListResult, Object> result = webSvr
				.getMainNewsList();
		// Only a null reply counts as failure; a non-null reply always produces a result, whatever
		// its status code.
		if (result != null) {
			output = new MainNewsListResult();
			result.getContent(output);
		}
		return output;
	}

	@Override
	protected void onPostExecute(MainNewsListResult result) {
		FM927MainAct act = mAct.get();
		if (act != null) {
			if (result == null) {
				act.updateMainNewsFail();
			} else {
				act.updateMainNewsSuccess(result);
			}
		}
		super.onPostExecute(result);
	}
}
