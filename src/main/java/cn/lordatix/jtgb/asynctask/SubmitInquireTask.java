/*
 * Sends an inquiry form to a remote endpoint off the UI thread and reports the outcome in a
 * dialog. onPreExecute shows a spinner. doInBackground turns five string arguments into form
 * fields, posts them and parses the reply as JSON. onPostExecute dismisses the spinner and reads
 * the reply's "result" flag. The activity passed in supplies strings and hosts the dialogs, and it
 * is finished after a successful submission is confirmed.
 */
package cn.lordatix.jtgb.asynctask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.lordatix.jtgb.GirandroidWebService;
import cn.lordatix.jtgb.R;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitInquireTask extends AsyncTask<String, Integer, JSONObject> {
	
protected static final String URL = "http://submit.example/appapi/gs_android_submit.php";
	
	protected Activity act;
	protected ProgressDialog progressDialog;
	
	public SubmitInquireTask(Activity activity) {
		super();
		this.act = activity;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(act, null, act.getString(R.string.please_wait));
	}
	
	@Override
	protected void onPostExecute(JSONObject result) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		
		int ret = 0;
		if (result != null) {
			ret = result.optInt("result", 0);
		}
		// Only a reply whose "result" is 1 counts as success. A null reply or a missing field
		// gives 0 and the error dialog, whose button leaves the activity open.
		if (ret == 1 ) {
			new AlertDialog.Builder(act)  
				.setMessage(R.string.prompt_inquire_submit_ok)  
				.setPositiveButton(R.string.confirm, 
				new DialogInterface.OnClickListener() {  
					@Override  
					public void onClick(DialogInterface dialog, int which) {  
						act.finish();
					}  
			}).show();
		} else {
			new AlertDialog.Builder(act)  
				.setMessage(R.string.prompt_inquire_submit_error)  
				.setPositiveButton(R.string.confirm, null).show();
		}
	}


	@Override
	protected JSONObject doInBackground(String... params) {
		JSONObject json = null;
		// Arguments must be exactly name, phone, type, title and content, in that order. Any other
		// count skips the request and returns null, which onPostExecute shows as an error.
		if (params != null && params.length == 5) {
			String name = params[0];
			String tel = params[1];
			String type = params[2];
			String title = params[3];
			String content = params[4];
			String toWho = "31";
			
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("utruename", name);
			map.put("utel", tel);
			map.put("uaddr", act.getString(R.string.app_name));
			map.put("towho", toWho);
			map.put("title", title);
			map.put("content", content);
			map.put("typess", type);
			
			try {
				String ret = GirandroidWebService.postRestfulResponse(URL, map);
				if (!TextUtils.isEmpty(ret)) {
					// Drops any text before the first brace, so a reply like "ok{...}" is parsed
					// as "{...}". With no brace (index -1) or a brace at position 0, the reply is
					// parsed as it is.
					int index = ret.indexOf("{");
					if (index > 0) {
						ret = ret.substring(index);
					}
					json = new JSONObject(ret);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json;
	}
}
