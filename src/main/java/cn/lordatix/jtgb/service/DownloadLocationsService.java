/*
 * Runs as an IntentService, so each intent is handled on a worker thread, one at a time.
 * onHandleIntent looks up every id through MapFacade and hands each found location to download.
 * download saves the status through updateLocation before and after the transfer, so screens
 * reading the database see it change. fetch streams the ZIP to disk and sends progress broadcasts.
 * download then checks the MD5, unzips, writes the version marker and sends the done broadcast.
 */
package cn.lordatix.jtgb.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.GirandroidConfig;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.facade.MapFacade;
import cn.lordatix.jtgb.util.FileUtils;

import gira.domain.Location;
import gira.domain.util.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 景点离线包下载：依次下载 ids 中每个景点的 ZIP，核对 MD5，解压到 media 目录。
 * 状态 1 → 3（下载中）→ 4（已下载），失败为 2；下载中广播进度，每个景点结束时广播完成（失败带 error）。
 */
public class DownloadLocationsService extends IntentService {
	/**
	 * Progress broadcasts carry the extras "id" and "downloadProgress" (0 to 100). Done broadcasts
	 * carry "id" and, only on failure, "error".
	 */
	public static final String ACTION_PROGRESS_UPDATED = "cn.lordatix.jtgb.intent.action.DOWNLOAD_LOCATION_PROGRESS_UPDATED";
	public static final String ACTION_DONE = "cn.lordatix.jtgb.intent.action.DOWNLOAD_LOCATION_DONE";

	private static final String TAG = DownloadLocationsService.class.getSimpleName();

	public DownloadLocationsService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Without an "ids" extra the intent does nothing.
		ArrayList<Integer> ids = intent.getIntegerArrayListExtra("ids");
		if (ids == null) {
			return;
		}
		MapFacade mapFacade = (MapFacade) ((GirandroidApplication) getApplication())
				.getGirandroidFactory(" MAP_FACTORY").getFacade();
		for (int id : ids) {
			Location location = mapFacade.findLocationById(id);
			// Ids with no stored location are skipped, and no done broadcast is sent for them.
			if (location != null) {
				download(mapFacade, location);
			}
		}
	}

	private void download(MapFacade mapFacade, Location location) {
		String error = null;
		// <download root>/media/location_<id>.zip; the same name is reused on every download of a
		// location, and fetch overwrites it.
		File zip = new File(GirandroidConfig.DOWNLOAD_ROOT_DIRECTORY + File.separator + "media", "location_" + location.getId() + ".zip");
		// Saved before the transfer starts, so the row shows as downloading at 0% even before the
		// first progress broadcast.
		location.setClientStatus(3);
		location.setDownloadProgress(0);
		mapFacade.updateLocation(location);
		try {
			String md5 = location.getProp("MD5");
			fetch(location.getId(), GirandroidConfig.toServer(location.getProp("ZIP")), zip);
			// A missing or empty MD5 prop skips the check; otherwise a mismatch becomes a failure
			// whose message is the localized MD5 error.
			if (!TextUtils.isEmpty(md5) && !md5.equals(MD5.getMD5Str(zip))) {
				throw new IllegalStateException(getString(R.string.downloads_md5_error));
			}
			new FileUtils(this).unzip("media" + File.separator + zip.getName(), "media", true);
			// md5 文件记下已下载的版本（MapFacade.syncLocationsClientStatus 按它判断）
			FileWriter md5File = new FileWriter(new File(zip.getParentFile(), location.getZipMd5File()));
			try {
				md5File.write(md5 != null ? md5 : "");
			} finally {
				md5File.close();
			}
			location.setClientStatus(4);
			location.setDownloadProgress(100);
			location.setDownloadTimeStamp(System.currentTimeMillis());
			location.setProp("download_error", "");
		} catch (Exception e) {
			Log.e(TAG, "download location " + location.getId() + " failed", e);
			// Any IOException (HTTP status, network, disk) shows the generic failure text; other
			// exceptions, such as the MD5 mismatch, pass their own message.
			error = e instanceof IOException ? getString(R.string.download_failed) : e.getMessage();
			// Removes the partial or rejected file from disk.
			zip.delete();
			location.setClientStatus(2);
			location.setProp("download_error", error);
		}
		// Saved on both paths before the broadcast, so a receiver that reloads from the database
		// sees the final status.
		mapFacade.updateLocation(location);
		Intent done = new Intent(ACTION_DONE);
		done.putExtra("id", location.getId());
		if (error != null) {
			done.putExtra("error", error);
		}
		sendBroadcast(done);
	}

	/** 下载到文件，进度每变一个百分点广播一次 */
	private void fetch(long id, String url, File file) throws IOException {
		file.getParentFile().mkdirs();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			// getContentLength is -1 when the server sends no length, and then every computed
			// percent stays 0.
			long total = conn.getContentLength(), done = 0;
			int percent = -1;
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
					done += n;
					// long arithmetic keeps done * 100 from overflowing. For example, with total
					// 2,000,000 and done 24,576, the result is 2,457,600 / 2,000,000 = 1.
					int p = total > 0 ? (int) (done * 100 / total) : 0;
					// percent starts at -1, so the first chunk always broadcasts, and later chunks
					// broadcast only when the whole percent changes: at most 101 broadcasts.
					if (p != percent) {
						percent = p;
						Intent progress = new Intent(ACTION_PROGRESS_UPDATED);
						progress.putExtra("id", id);
						progress.putExtra("downloadProgress", p);
						sendBroadcast(progress);
					}
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
