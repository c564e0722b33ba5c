/*
 * Downloads the database zip in the background when its cached timestamp differs from the one
 * advertised in the region JSON, then unzips it to gira.db and records that timestamp as
 * gira_db_zip_timestamp. It neither copies the database into place nor touches gira_db_timestamp;
 * it only fills the cache that SyncDataTask checks before downloading. doInBackground sets tsDb
 * and file, which the download callback later reads.
 */
package cn.lordatix.jtgb.asynctask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.GirandroidConfig;
import cn.lordatix.jtgb.download.Download;
import cn.lordatix.jtgb.download.DownloadManager;
import cn.lordatix.jtgb.util.FileUtils;
import cn.lordatix.jtgb.util.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

public class SyncDataZipTask extends AsyncTask<JSONObject, Integer, Void> implements DownloadManager.DownloadListener
{
	private String tsDb = null;
	private String file = null;

	private Context context;
	
	public SyncDataZipTask(Context context) {
		super();
		this.context = context;
	}

	@Override
	protected void onPreExecute()
	{
	}

	@Override
	protected void onPostExecute(Void result)
	{
	}

	@Override
	protected Void doInBackground(JSONObject... params)
	{
		JSONObject jsonRegion = params[0];

		if (jsonRegion != null) {
			String props = jsonRegion.optString("props");
			
			Map<String, String> map = TextUtils.parseProps(props);
			
			if (map != null) {
				
				String zip = map.get("SQLITE_ZIP");
				tsDb = map.get("SQLITE_UPDATETIMESTAMP");
				
				// Both the zip URL and its timestamp must be present. No outcome gives UI
				// feedback, and doInBackground always returns null.
				if (!android.text.TextUtils.isEmpty(zip) && !android.text.TextUtils.isEmpty(tsDb)) {
					//check zip file version
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
					String tsDbZip = sp.getString("gira_db_zip_timestamp", "");
					// Only the stored timestamp decides here; an equal timestamp skips the
					// download.
					if (!tsDbZip.equals(tsDb)) {
						final GirandroidApplication application = (GirandroidApplication) context.getApplicationContext();
						//start download
						file = "gira.db.zip";
						final DownloadManager downloadManager = application.getDownloadManager();
						downloadManager.download(zip, this, file, true);
					}
				}
			}
		}
		
		return null;
	}
	
	@Override
	public void onDownloadStatusUpdated(Download download)
	{
		// Only status 3 starts unzipping; other statuses are ignored. The timestamp is saved only
		// when unzipFile reports success, so after a failed unzip the next run downloads again.
		if (download.getStatus() == 3) {
			File zipFile = new File(GirandroidConfig.DOWNLOAD_ROOT_DIRECTORY + File.separator + file);
			if (zipFile.exists()) {
				//解压文件
				FileUtils fileUtils = new FileUtils(context);
				
				try {
					String target = "gira.db";
					if (fileUtils.unzipFile(new FileInputStream(zipFile), target)) {
						//保存zip文件中db文件的时间戳
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("gira_db_zip_timestamp", tsDb);
						editor.commit();
					}	
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
