/*
 * Replaces the app's local SQLite database with a newer copy described by a region JSON object,
 * showing a horizontal progress dialog and holding a partial wake lock while it runs.
 * doInBackground reads the database properties and compares their timestamp with the one stored in
 * shared preferences. When the cached zip is stale or absent, it downloads the zip through the
 * application's DownloadManager, then unzips it, copies the database into the app's databases
 * directory and resets the application's database. The download callback and doInBackground share
 * the ret field, which onPostExecute uses to choose the message; on success it saves the new
 * timestamp and restarts the app once the dialog is confirmed.
 */
package cn.lordatix.jtgb.asynctask;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.GirandroidConfig;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.activity.SettingsAct;
import cn.lordatix.jtgb.activity.SplashActivity;
import cn.lordatix.jtgb.download.Download;
import cn.lordatix.jtgb.download.DownloadManager;
import cn.lordatix.jtgb.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

public class SyncDataTask extends AsyncTask<JSONObject, Integer, Integer> implements
		DownloadManager.DownloadListener {

	private static final String TAG = SyncDataTask.class.getSimpleName();
	protected ProgressDialog progressDialog;

	/**
	 * Outcome codes held in ret. A value of 0 means nothing was decided, as when the properties
	 * are missing, and onPostExecute then shows no dialog; RET_CANCLLED shows none either.
	 */
	private static final int RET_NO_AVAILABLE = 1;
	private static final int RET_ALREADY_NEWEST = 2;
	private static final int RET_COMPLETED = 3;
	private static final int RET_CANCLLED = 4;
	private static final int RET_FAILED = 5;
	
	private int ret = 0;
	/**
	 * Id of the running download, captured from a status-1 update so onCancelled can abort it. It
	 * stays null if no such update arrived.
	 */
	private String taskId = null;
	/**
	 * Timestamp read from SQLITE_UPDATETIMESTAMP. It is saved as gira_db_timestamp only after a
	 * completed sync.
	 */
	private String tsDb = null;

	private PowerManager.WakeLock wakeLock = null;
	
	private SettingsAct act;

	public SyncDataTask(SettingsAct activity) {
		super();
		this.act = activity;
	}

	@Override
	protected void onPreExecute() {

		acquirePowerLock();

		progressDialog = new ProgressDialog(act);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		progressDialog.setProgress(0);
		progressDialog.setMessage(act.getString(R.string.syncing));
		// Not cancelable, so the dialog stays up until onPostExecute or onCancelled dismisses it.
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
		
		// Switches on the field ret rather than the result argument; both hold the same value
		// because doInBackground returns ret.
		switch (ret) {
			case RET_NO_AVAILABLE:
				prompt = act.getString(R.string.prompt_sync_not_available);
				break;
			case RET_ALREADY_NEWEST:
				prompt = act.getString(R.string.prompt_latest_data_already);
				break;
			case RET_COMPLETED:
			{
				prompt = act.getString(R.string.synchronize_complete);
				
				//Save unzip data timestamp.
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(act);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("gira_db_timestamp", tsDb);
				editor.commit();
				
				break;
			}
			case RET_FAILED:
				prompt = act.getString(R.string.synchronize_failed);
				break;
			default:
				break;
		}
		
		if (!TextUtils.isEmpty(prompt)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			builder.setMessage(prompt)
					.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {  
                       			public void onClick(DialogInterface dialog, int which) {  
                           			// Only a completed sync restarts the app; any other outcome
                           			// just closes the dialog.
                           			if (ret == RET_COMPLETED) {
                           				restartApp();
                           			}
                       			}  
							}).show();
		}

		// Runs for every outcome that reaches onPostExecute, including those that show no prompt.
		act.setLabels();
	}

	@Override
	protected Integer doInBackground(JSONObject... params) {

		JSONObject jsonRegion = params[0];

		if (jsonRegion != null) {
			String props = jsonRegion.optString("props");
			
			Map<String, String> map = cn.lordatix.jtgb.util.TextUtils.parseProps(props);
			
			if (map != null) {
				
				String db = map.get("SQLITE");
				tsDb = map.get("SQLITE_UPDATETIMESTAMP");
				String zip = map.get("SQLITE_ZIP");
				// Both the database name and its timestamp must be present, otherwise ret stays 0.
				// The zip URL is not checked here.
				if (!TextUtils.isEmpty(db) && !TextUtils.isEmpty(tsDb)) {
					
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(act);
					//检查时间戳
					String tsDbNow = sp.getString("gira_db_timestamp", "");
					
					// Equal timestamps mean the installed database already matches, so nothing is
					// downloaded.
					if (tsDbNow.equals(tsDb)) {
						ret = RET_ALREADY_NEWEST;
						return ret;
					}
					
					final GirandroidApplication application = (GirandroidApplication) act.getApplication();
					
					publishProgress(0);
					
					String tsDbZip = sp.getString("gira_db_zip_timestamp", "");
					String zipFile = "gira.db.zip";
					File giraZipFile = new File(GirandroidConfig.DOWNLOAD_ROOT_DIRECTORY + File.separator + zipFile);
					String file = "gira.db";
					
					//检查zip文件时间戳和本地zip文件是否存在, 若不符或不存在则重新下载
					if (TextUtils.isEmpty(tsDbZip) || !tsDbZip.equals(tsDb) || !giraZipFile.exists()) {
						//start download
						final DownloadManager downloadManager = application.getDownloadManager();
						// The zip URL comes from SQLITE_ZIP. This task is passed as the listener,
						// so onDownloadStatusUpdated is the place that sets ret and taskId during
						// the download.
						downloadManager.download(zip, this, zipFile, true);
					}
					
					// A cancelled or failed download skips unzipping and keeps ret as the listener
					// set it. Otherwise the zip on disk is used, whether it was just downloaded or
					// is the cached one.
					if (ret != RET_CANCLLED && ret != RET_FAILED) {
						if (giraZipFile.exists()) {
							
							//解压文件
							FileUtils fileUtils = new FileUtils(act);
							
							try {
								if (fileUtils.unzipFile(new FileInputStream(giraZipFile), file)) {
	
									publishProgress(95);
									
									//保存zip文件中db文件的时间戳
									SharedPreferences.Editor editor = sp.edit();
									// Recording the zip timestamp lets a later run reuse this zip
									// instead of downloading it again, as long as the file still
									// exists.
									editor.putString("gira_db_zip_timestamp", tsDb);
									editor.commit();
									
									//CopyFile
									File srcFile = new File(GirandroidConfig.DOWNLOAD_ROOT_DIRECTORY + File.separator + file);
									// The target directory is the parent of the path Android
									// reports for gira.db, and it is created if missing before the
									// copy.
									String databasesPath = act.getDatabasePath(file).getParent();
									
									File databasesDir = new File(databasesPath);
									if (!databasesDir.exists()) {
										databasesDir.mkdirs();
									}
									File destFile = new File(databasesDir, file);
									
									org.apache.commons.io.FileUtils.copyFile(srcFile, destFile);
									
									//重置数据库
									application.resetDatabase();
									
									//拷贝完成
									ret = RET_COMPLETED;
								} else {
									ret = RET_FAILED;
								}
							} catch (IOException e) {
								e.printStackTrace();
								ret = RET_FAILED;
							}
						} else {
							ret = RET_FAILED;
						}
					}
				}
			}
		} else {
			ret = RET_NO_AVAILABLE;
		}
		return ret;
	}
	
	/**
	 * Schedules SplashActivity to launch 200 ms from now through AlarmManager, then posts
	 * System.exit(0) to a handler so the process ends after the current click callback returns.
	 * FLAG_CANCEL_CURRENT replaces any pending intent already registered with the same request
	 * code.
	 */
	private void restartApp() {
		
		Intent intent = new Intent(act, SplashActivity.class);
    	int mPendingIntentId = 123456;
    	PendingIntent mPendingIntent = PendingIntent.getActivity(act, mPendingIntentId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    	AlarmManager mgr = (AlarmManager)act.getSystemService(Context.ALARM_SERVICE);
    	mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 200, mPendingIntent);
    			
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				System.exit(0);
			}
		});
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		
		Log.d(TAG, "onCancelled");

		final GirandroidApplication application = (GirandroidApplication) act.getApplication();
		final DownloadManager downloadManager = application.getDownloadManager();
		// taskId may still be null here if no status-1 update arrived.
		downloadManager.abort(taskId);


		releasePowerLock();

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		int progress = values[0];
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.setProgress(progress);
		}
	}

	// Callback by download data file
	@Override
	public void onDownloadStatusUpdated(Download download) {

		if (download.getStatus() == 2) {
			// Maps download progress into 0–90 so the dialog has room left for the unzip step at
			// 95. Integer math gives 50 → 45, 99 → 89 and 100 → 90.
			publishProgress(download.getProgress() * 90 / 100);
		} else if (download.getStatus() == 5) {
			ret = RET_CANCLLED;
		} else if (download.getStatus() == 4) {
			ret = RET_FAILED;
		} else if (download.getStatus() == 3) {
			// nothing to do on completion
		} else if (download.getStatus() == 1) {
			// Keeps the download's id so onCancelled can abort it.
			taskId = download.getUuid();
		}
	}

	/**
	 * Releases any earlier lock first, so calling this twice never holds two locks. The partial
	 * lock keeps the CPU running while the screen may be off. Both lock methods synchronize on
	 * this task.
	 */
	private synchronized void acquirePowerLock() {
		releasePowerLock();

		PowerManager pm = (PowerManager) act.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		wakeLock.acquire();
	}

	private synchronized void releasePowerLock() {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

}
