/*
 * Downloads a region resource zip described by a JSON object, unpacks it into the media folder and
 * reports the outcome on the settings screen. doInBackground reads the ZIP URL and
 * ZIP_UPDATETIMESTAMP from the object's props and skips the download when the stored timestamp
 * already matches. Otherwise it hands the URL to the application's DownloadManager with this task
 * as listener. Listener callbacks feed progress into the dialog and record a cancel or failure in
 * ret, which doInBackground checks before unzipping. A partial wake lock is held from onPreExecute
 * until onPostExecute or onCancelled.
 */
package cn.lordatix.jtgb.asynctask;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.activity.SettingsAct;
import cn.lordatix.jtgb.download.Download;
import cn.lordatix.jtgb.download.DownloadManager;
import cn.lordatix.jtgb.util.FileUtils;

import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

public class DownloadResPackTask extends AsyncTask<JSONObject, Integer, Integer> implements DownloadManager.DownloadListener {
	private static final String TAG = DownloadResPackTask.class.getSimpleName();
	/**
	 * Result codes returned by doInBackground and switched on in onPostExecute; 0 means no branch
	 * set a code, for example when props lack ZIP or its timestamp.
	 */
	private static final int RET_NO_AVAILABLE = 1;
	private static final int RET_ALREADY_NEWEST = 2;
	private static final int RET_COMPLETED = 3;
	private static final int RET_CANCLLED = 4;
	private static final int RET_FAILED = 5;
	private SettingsAct act;
	protected ProgressDialog progressDialog;
	private String taskId = null;
	private String file = null;
	private String tsZip = null;
	/**
	 * acquirePowerLock releases any earlier lock before storing a new one, so this field holds at
	 * most one lock.
	 */
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Written by both doInBackground and onDownloadStatusUpdated, so a cancel or failure reported
	 * during the download is seen by the check made after download returns.
	 */
	private int ret = 0;

	public DownloadResPackTask(SettingsAct activity) {
		this.act = activity;
	}

	@Override
	protected void onPreExecute() {
		acquirePowerLock();
		progressDialog = new ProgressDialog(act);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		progressDialog.setProgress(0);
		progressDialog.setMessage(act.getString(R.string.downloading));
		// Not cancelable, so the user cannot dismiss it while the zip is downloaded and unpacked.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		releasePowerLock();
		Log.d(TAG, "onPostExecute");
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		String prompt = null;
		// RET_CANCLLED and 0 reach the default branch, which leaves prompt null, so no alert is
		// shown for them.
		switch (result.intValue()) {
		case RET_NO_AVAILABLE:
			prompt = act.getString(R.string.prompt_download_not_available);
			break;
		case RET_ALREADY_NEWEST:
			prompt = act.getString(R.string.prompt_latest_res_already);
			break;
		case RET_COMPLETED:
			prompt = act.getString(R.string.download_completed);
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(act);
			SharedPreferences.Editor editor = sp.edit();
			// The timestamp is saved only after a successful unzip; the next run compares against
			// it to return RET_ALREADY_NEWEST.
			editor.putString("region_zip_timestamp", tsZip);
			editor.commit();
			break;
		case RET_FAILED:
			prompt = act.getString(R.string.download_failed);
			break;
		default:
			break;
		}
		if (!TextUtils.isEmpty(prompt)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			builder.setMessage(prompt).setPositiveButton(R.string.confirm, null).show();
		}
		// Labels are refreshed whatever the result.
		act.setLabels();
	}

	@Override
	protected Integer doInBackground(JSONObject... params) {
		JSONObject jsonRegion = params[0];
		// Cleared on each run so that a code from an earlier run is not returned.
		ret = 0;
		if (jsonRegion != null) {
			String props = jsonRegion.optString("props");
			Map<String, String> map = cn.lordatix.jtgb.util.TextUtils.parseProps(props);
			if (map != null) {
				String zip = map.get("ZIP");
				tsZip = map.get("ZIP_UPDATETIMESTAMP");
				if (!TextUtils.isEmpty(zip) && !TextUtils.isEmpty(tsZip)) {
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(act);
					String dts = sp.getString("region_zip_timestamp", "");
					// A missing stored value defaults to empty and never equals tsZip here,
					// because tsZip was checked non-empty above.
					if (dts.equals(tsZip)) {
						ret = RET_ALREADY_NEWEST;
						return ret;
					}
					publishProgress(0);
					GirandroidApplication application = (GirandroidApplication) act.getApplication();
					file = "respack.zip";
					DownloadManager downloadManager = application.getDownloadManager();
					// The zip is saved under the fixed name respack.zip, so each run reuses the
					// same file; progress arrives through onDownloadStatusUpdated.
					downloadManager.download(zip, this, file, true);
					if (ret == RET_CANCLLED || ret == RET_FAILED) {
						return ret;
					}
					FileUtils fileUtils = new FileUtils(act);
					try {
						fileUtils.unzip(file, "media", true);
						// Download progress is scaled to at most 90, so 95 marks the unpack step
						// as done before onPostExecute closes the dialog.
						publishProgress(95);
						ret = RET_COMPLETED;
					} catch (IOException e) {
						e.printStackTrace();
						ret = RET_FAILED;
					}
				}
			}
		} else {
			ret = RET_NO_AVAILABLE;
		}
		return ret;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		Log.d(TAG, "onCancelled");
		GirandroidApplication application = (GirandroidApplication) act.getApplication();
		DownloadManager downloadManager = application.getDownloadManager();
		// taskId holds the uuid captured from a status 1 update, and abort uses it to stop the
		// running download.
		downloadManager.abort(taskId);
		releasePowerLock();
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		int progress = values[0].intValue();
		progressDialog.setProgress(progress);
	}
	
	/**
	 * Acquire a partial wake lock to keep the CPU running during downloading.
	 */
	private synchronized void acquirePowerLock() {
		// Release the previous power lock if applied.
		releasePowerLock();
		PowerManager pm = (PowerManager) act.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		wakeLock.acquire();
	}

	/**
	 * Release power lock if exists.
	 */
	private synchronized void releasePowerLock() {
		if (null != wakeLock) {
			wakeLock.release();
			wakeLock = null;
		}
	}
	
	@Override
	public void onDownloadStatusUpdated(Download download) {
		if (download.getStatus() == 2) {
			// Maps download progress onto 0 to 90 of the dialog, leaving room for the unzip step;
			// for example 50 becomes 50 * 90 / 100 = 45.
			publishProgress(download.getProgress() * 90 / 100);
		} else if (download.getStatus() == 5) {
			// Statuses 5 and 4 set ret so doInBackground stops before unzipping; status 3 is
			// ignored.
			ret = RET_CANCLLED;
		} else if (download.getStatus() == 4) {
			ret = RET_FAILED;
		} else if (download.getStatus() == 3) {
		} else if (download.getStatus() == 1) {
			taskId = download.getUuid();
		}
	}

}
