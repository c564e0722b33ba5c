/*
 * Fetches program information from a fixed query URL, ignoring the task's parameters. When the
 * reply reports success, it passes the reply's "c" object to the FMProgrammAct.
 */
package cn.lordatix.jtgb.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import cn.lordatix.jtgb.GirandroidWebService;
import cn.lordatix.jtgb.activity.FMProgrammAct;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 节目单-互动跟随
 *
 */
public class ProgramFollowTask extends AsyncTask<JSONObject, Integer, JSONObject> {

	private static String url = "http://203.0.113.10/GiraRest927/rest/radio/ProgramInfo?n=%E5%A5%BD%E5%90%83%E4%BD%AC";
	
	private FMProgrammAct programmAct;
	
	public ProgramFollowTask(FMProgrammAct programmAct) {
		this.programmAct = programmAct;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// A null result, from a failure or a non-zero code, leaves the activity untouched.
		if(result!=null){
			programmAct.getJsonData(result);
		}
	}



	@Override
	protected JSONObject doInBackground(JSONObject... params) {
		try {
			JSONObject	object = null;
			String resp = GirandroidWebService.getRestfulResponse(url, null);
			System.out.println(resp);
			if(!TextUtils.isEmpty(resp)){
				JSONObject json = new JSONObject(resp);
				// Only an "r" of 0 counts as success. A missing "r" also reads as 0 through
				// optInt, and any other value yields null.
				if(json.optInt("r")==0){
					object = json.optJSONObject("c");
				}
			}
			
			return object;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
