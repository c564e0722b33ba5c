/*
 * Fetches a region's JSON description from a web service in the background, caches it in the
 * default shared preferences, and hands it to one follow-up step chosen by the caller. execute
 * must be given two integers: the region id and one of the GOTO_ constants. The constant is kept
 * in next and read back in onPostExecute to choose resource download, data sync, zipped data sync
 * or tutorial download. The download and sync steps compare timestamps from the JSON's "props"
 * string with ones stored in preferences, and ask the user to confirm before any work starts.
 */
package cn.lordatix.jtgb.asynctask;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import cn.lordatix.jtgb.GirandroidWebService;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.activity.SettingsAct;
import cn.lordatix.jtgb.download.GiraDownload;
import cn.lordatix.jtgb.util.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckRegionTask extends AsyncTask<Integer, Integer, JSONObject> {

	protected final static String URL = "http://203.0.113.58/GiraWebServ927/WS/rest/location/getRegionJson";

	protected Context context;
	/**
	 * When true, a wait dialog covers the request and a null result is reported to the user.
	 */
	private boolean showBusy = false;
	protected ProgressDialog progressDialog;
	
	public static final int GOTO_DOWNLOAD_RES = 1;
	public static final int GOTO_SYNC_DATA = 2;
	public static final int GOTO_DOWNLOAD_TUTORIALS = 3;
	public static final int GOTO_SYNC_DATA_ZIP = 4;
	/**
	 * Stays 0 until doInBackground reads it from the parameters, and with 0 onPostExecute starts
	 * no follow-up step. AsyncTask makes fields written in doInBackground visible to
	 * onPostExecute.
	 */
	private int next = 0;

	public CheckRegionTask(Context context, boolean showBusy) {
		this.context = context;
		this.showBusy = showBusy;
	}

	@Override
	protected void onPostExecute(final JSONObject result) {
		if (showBusy) {
			// hide wating dialog
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
			
			if (result == null) {
				new AlertDialog.Builder(context)
						.setMessage(R.string.prompt_region_json_not_available)
						.setPositiveButton(R.string.confirm, null).show();
			}
		}
		
		// The follow-up runs even when result is null. The resource and sync steps then do
		// nothing, SyncDataZipTask receives null, and the tutorial download does not use the
		// result.
		switch (next) {
		case GOTO_DOWNLOAD_RES:
			gotoDownloadRes(result);
			break;
		case GOTO_SYNC_DATA:
			gotoSync(result);
			break;
		case GOTO_SYNC_DATA_ZIP:
			gotoSyncZip(result);
			break;
		case GOTO_DOWNLOAD_TUTORIALS:
			DownloadTutorialsTask task = new DownloadTutorialsTask(context);
			task.execute();
			break;
		}
	}

	private void gotoSyncZip(JSONObject result) {
		SyncDataZipTask task = new SyncDataZipTask(context);
		task.execute(result);
	}

	private void gotoSync(final JSONObject result) {
		if (result != null) {
			try {
				
				String props = result.optString("props");
				String tsDb = TextUtils.parseProps(props).get("SQLITE_UPDATETIMESTAMP");
				
				// A missing server timestamp skips the comparison and goes straight to the confirm
				// prompt.
				if (!android.text.TextUtils.isEmpty(tsDb)) {
					
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
					String tsLocalDb = prefs.getString("gira_db_timestamp", "");
					if (tsLocalDb.equals(tsDb)) {
						//if ts are the same, do not need to sync data
						
						new AlertDialog.Builder(context)
								.setMessage(R.string.prompt_latest_data_already)
								.setPositiveButton(R.string.confirm, null)
								.show();
						return;
					}
				}
				
				
				String msg = context.getString(R.string.prompt_confirm_sync);
				AlertDialog.Builder confirm = new AlertDialog.Builder(
						context);
				confirm.setMessage(msg)
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										// This cast requires the task to have been created with a
										// SettingsAct as its context.
										SyncDataTask task = new SyncDataTask(
												(SettingsAct) context);
										task.execute(result);
									}
								}).setNegativeButton(R.string.cancel, null)
						.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void gotoDownloadRes(final JSONObject result) {
		if (result != null) {
			try {
				String props = result.optString("props");
				Map<String, String> parseProps = TextUtils.parseProps(props);
				
				
				String zipUrl = parseProps.get("ZIP");
				String tsZip = parseProps.get("ZIP_UPDATETIMESTAMP");
				// The timestamp check runs only when both the zip URL and its timestamp are
				// present; otherwise the flow moves straight on to the size check.
				if (!android.text.TextUtils.isEmpty(zipUrl)
						&& !android.text.TextUtils.isEmpty(tsZip)) {

					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
					String tsLocalZip = prefs.getString("region_zip_timestamp", "");
					if (tsLocalZip.equals(tsZip)) {
						// if ts equal, do not need to dowload.
						
						new AlertDialog.Builder(context)
								.setMessage(R.string.prompt_latest_res_already)
								.setPositiveButton(R.string.confirm, null)
								.show();
						return;
					}
				}

				String sizeStr = parseProps.get("ZIPSIZE");
				// A missing or non-numeric ZIPSIZE shows the not-available prompt instead of the
				// confirm dialog.
				long size;
				try {
					size = Long.parseLong(sizeStr);
				} catch (NumberFormatException e) {
					new AlertDialog.Builder(context)
							.setMessage(R.string.prompt_region_json_not_available)
							.setPositiveButton(R.string.confirm, null).show();
					return;
				}
				
				// The size is shown in whole megabytes by integer division. For example, 5,767,168
				// bytes gives 5 and the prompt reads "5M", and anything under 1,048,576 bytes
				// shows "0M".
				String msg = context.getString(R.string.prompt_confirm_download,
								+size/(1024*1024)+"M");
				AlertDialog.Builder confirm = new AlertDialog.Builder(
						context);
				confirm.setMessage(msg)
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										GiraDownload.singleton(context)
												.startDownloadRes();
									}
								}).setNegativeButton(R.string.cancel, null)
						.show();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPreExecute() {
		if (showBusy) { 
			progressDialog = ProgressDialog.show(context, null,
					context.getString(R.string.please_wait));
		}
	}

	@Override
	protected JSONObject doInBackground(Integer... params) {
		// Any other number of parameters skips the request, leaves next at 0 and returns null.
		if (params != null && params.length == 2) {
			int id = params[0];
			next = params[1];

			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("id", String.valueOf(id));

			try {
				String resultStr = GirandroidWebService
						.getRestfulResponse(URL, paramMap);
				if (!android.text.TextUtils.isEmpty(resultStr)) {
					JSONObject jsonObj = new JSONObject(resultStr);

					// The raw response is saved under "json_region" before the follow-up step sees
					// it. commit blocks until the write is done, and this code runs on the
					// background thread.
					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(context);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("json_region", jsonObj.toString());
					editor.commit();

					return jsonObj;
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// An empty response, a network failure or malformed JSON all end in a null result.
		return null;
	}

}
