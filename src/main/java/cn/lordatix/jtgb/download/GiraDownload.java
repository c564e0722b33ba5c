/*
 * Installs a resource zip in the background and exposes a coarse 0–100 progress and an
 * idle/working status for callers to poll. startDownloadRes runs a worker thread that reads the
 * saved region JSON, gets the ZIP URL and timestamp from its props, and only shows a toast when
 * that timestamp is already saved. Otherwise it downloads through the application's
 * DownloadManager; the shared listener feeds progress and status from main-thread updates. The
 * worker then unzips the pack into media and saves the timestamp, and its finally block resets all
 * state to idle.
 */
package cn.lordatix.jtgb.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.util.FileUtils;

import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

/**
 * 从PreferenceManager.getDefaultSharedPreferences的json_region里取出json串，
 * 在props里解析出资源包地址，下载zip文件并解压
 *
 */
public class GiraDownload {
	
	public static final int ST_IDLE = 0;
	public static final int ST_WORKING = 1;

	private static GiraDownload _instance = null;
	private Context context;
	/**
	 * Scaled progress: 0–90 during the transfer, 95 before unzipping, 98 after unzipping, and 100
	 * once the timestamp is saved.
	 */
	private volatile int downloadResProgress = 0;
	private volatile int downloadResStatus = ST_IDLE;
	private ResDownloadListener resDownloadListener = null;
	/**
	 * Set by the pending update on the main thread; until that update arrives, stopDownloadRes has
	 * nothing to abort.
	 */
	private volatile String resTaskId = null;

	private GiraDownload(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Only one worker starts at a time, because the status changes to working under the lock. The
	 * worker's finally block sets it back to idle.
	 */
	public synchronized void startDownloadRes() {
		if (downloadResStatus == ST_IDLE) {
			downloadResStatus = ST_WORKING;
			downloadResProgress = 0;
			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						SharedPreferences shPre = PreferenceManager
								.getDefaultSharedPreferences(context);
						String jsonRegion = shPre
								.getString("json_region", "");
						// A missing or empty region string ends the worker without doing anything.
						if (TextUtils.isEmpty(jsonRegion) == false) {
							JSONObject region = new JSONObject(jsonRegion);
							downloadRes(region);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						downloadResStatus = ST_IDLE;
						resTaskId = null;
						downloadResProgress = 0;
					}
				}
			}, "DownloadRes");
			t.start();
		}
	}

	private void downloadRes(JSONObject region) {
		if (region != null) {
			String propsStr = region.optString("props");
			Map<String, String> props = cn.lordatix.jtgb.util.TextUtils.parseProps(propsStr);
			if (props != null) {
				String resUrl = props.get("ZIP");
				String ts = props.get("ZIP_UPDATETIMESTAMP");
				if (!TextUtils.isEmpty(resUrl) && !TextUtils.isEmpty(ts)) {
					SharedPreferences shPre = PreferenceManager
							.getDefaultSharedPreferences(context);
					// A matching timestamp means the current pack is already installed.
					if (shPre.getString("region_zip_timestamp", "").equals(ts)) {
						showToast(R.string.prompt_latest_res_already);
					} else {
						GirandroidApplication app = (GirandroidApplication) context
								.getApplicationContext();
						// The fixed id names the file under the download root. toReplace true
						// means an existing file is downloaded again, not kept.
						String fileName = "respack.zip";
						DownloadManager mgr = app.getDownloadManager();
						mgr.download(resUrl, getResDownloadListener(), fileName,
								true);
						try {
							// The download has ended on this thread, but listener updates are
							// posted to the main thread. The status check below sees an abort or
							// failure only once that update has run.
							Thread.sleep(100);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						// Abort and failure set the status to idle through the listener, which
						// skips the unzip.
						if (downloadResStatus == ST_WORKING) {
							downloadResProgress = 95;
							FileUtils fileUtils = new FileUtils(context);
							try {
								// The timestamp is saved only after the unzip succeeds, so a
								// failed unzip leads to another download next time.
								fileUtils.unzip(fileName, "media", true);
								downloadResProgress = 98;
								SharedPreferences.Editor editor = shPre.edit();
								editor.putString("region_zip_timestamp", ts);
								editor.commit();
								downloadResProgress = 100;
								showToast(R.string.download_completed);
							} catch (IOException e) {
								e.printStackTrace();
								showToast(R.string.download_failed);
							}
						}
					}
				}// end check props's zip
			}// end props
		} else {
			showToast(R.string.prompt_download_not_available);
		}
	}

	/**
	 * Called from the worker thread, so the toast is posted to the main looper.
	 */
	private void showToast(final int resId) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Does nothing before the pending update has set resTaskId. After an abort, the listener sets
	 * the status to idle, so the worker skips the unzip.
	 */
	public synchronized void stopDownloadRes() {
		if (resTaskId != null && downloadResStatus == ST_WORKING) {
			GirandroidApplication app = (GirandroidApplication) context.getApplicationContext();
			DownloadManager mgr = app.getDownloadManager();
			mgr.abort(resTaskId);
		}
	}
	
	public int getDownloadResProgress() {
		return downloadResProgress;
	}

	public int getDownloadResStatus() {
		return downloadResStatus;
	}
	
	/**
	 * Created on first use and shared by all later runs.
	 */
	public ResDownloadListener getResDownloadListener(){
		if(resDownloadListener == null){
			resDownloadListener = new ResDownloadListener();
		}
		return resDownloadListener;
	}
	
	private class ResDownloadListener implements DownloadManager.DownloadListener{

		@Override
		public void onDownloadStatusUpdated(Download download) {
			
			// Transfer progress 0–100 is mapped to 0–90: for example, 50 becomes 45.
			if(download.getStatus() == 2)
				downloadResProgress = download.getProgress() * 90 / 100;
			else if(download.getStatus() == 5){
				downloadResProgress = 0;
				downloadResStatus = ST_IDLE;
			}else if(download.getStatus() == 4){
				downloadResProgress = 0;
				downloadResStatus = ST_IDLE;
			}else if(download.getStatus() == 3){
				// Completion leaves the status at working, so the worker goes on to unzip.
				downloadResProgress = 90;
			}else if(download.getStatus() == 1){
				resTaskId = download.getUuid();
				downloadResProgress = 0;
			}
		}
		
		
		
	}

	/**
	 * Created on first call, holding the application context.
	 */
	public static GiraDownload singleton(Context context) {
		if (_instance == null) {
			_instance = new GiraDownload(context);
		}
		return _instance;
	}

}
