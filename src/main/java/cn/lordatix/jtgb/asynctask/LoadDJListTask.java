/*
 * Loads the DJ list from a REST endpoint and hands the c object of the reply to the fragment when
 * the reply's r code is 0.
 */
package cn.lordatix.jtgb.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import cn.lordatix.jtgb.GirandroidWebService;
import cn.lordatix.jtgb.fragment.DJListFragment;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadDJListTask extends AsyncTask<JSONObject, Integer, JSONObject> {
	private static String URL = "http://203.0.113.1/GiraRest927/rest/radio/DJInfoList";
	private DJListFragment fragment;

	public LoadDJListTask(DJListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// Failures return null and leave the fragment's list unchanged.
		if (result != null) {
			fragment.resetList(result);
		}
	}

	@Override
	protected JSONObject doInBackground(JSONObject... params) {
		try {
			String respondText = GirandroidWebService.getRestfulResponse(URL, null);
			if (!TextUtils.isEmpty(respondText)) {
				JSONObject json = new JSONObject(respondText);
				// optInt yields 0 when r is missing or not numeric, so such replies are also
				// treated as success.
				if (json.optInt("r") == 0) {
					return json.optJSONObject("c");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
