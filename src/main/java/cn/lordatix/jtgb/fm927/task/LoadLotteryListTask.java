/*
 * Loads the lottery list over a REST call and passes the "c" object of the reply to the shake
 * screen. The URL carries the current user's token as the t query parameter. The reply is parsed
 * as JSON, and its content is kept only when its "r" field is 0. An I/O or parse failure, an empty
 * body or a nonzero code leaves the result null, and onPostExecute then does nothing.
 */
package cn.lordatix.jtgb.fm927.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import cn.lordatix.jtgb.GirandroidWebService;
import cn.lordatix.jtgb.fm927.component.FM927ShakeAct;
import cn.lordatix.jtgb.fm927.domain.User;
import cn.lordatix.jtgb.fm927.service.IUserService;
import cn.lordatix.jtgb.fm927.service.impl.DefaultServiceLocator;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadLotteryListTask extends
		AsyncTask<JSONObject, Integer, JSONObject> {
	/**
	 * A strong reference, unlike the weak ones in sibling tasks, so the screen stays reachable
	 * until this task finishes.
	 */
	private FM927ShakeAct fm927ShakeAct;

	public LoadLotteryListTask(FM927ShakeAct fm927ShakeAct) {
		super();
		this.fm927ShakeAct = fm927ShakeAct;
	}

	@Override
	protected JSONObject doInBackground(JSONObject... params) {
		JSONObject object = null;

		IUserService userSer = (IUserService) DefaultServiceLocator
				.singleton().findService("FM927_USER_SERVICE");
		User user = userSer.getCurrentUser();
		String s = "http://203.0.113.58/GiraRest927/rest/lottery/LotteryList?t="
				+ user.getToken();
		try {
			String resp = GirandroidWebService.getRestfulResponse(s, null);
			if (!TextUtils.isEmpty(resp)) {
				JSONObject json = new JSONObject(resp);
				// optInt returns 0 when "r" is absent, so a reply lacking the field is also
				// treated as success.
				if (json.optInt("r") == 0) {
					object = json.optJSONObject("c");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (result != null) {
			fm927ShakeAct.resetLotteryList(result);// 更新活动列表
		}
	}

}
