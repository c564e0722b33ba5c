/*
 * Downloads each media file listed in the cached region JSON that is not yet in the media folder,
 * then moves finished downloads into that folder. doInBackground parses the json_region preference
 * and passes every mediaFile object from regionAttachments and regionSlideAttachments to
 * downloadAttachment, which queues a download with this task as listener. onDownloadStatusUpdated
 * copies each completed file into the media folder under its own file name and deletes the source.
 */
package cn.lordatix.jtgb.asynctask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.GirandroidConfig;
import cn.lordatix.jtgb.download.Download;
import cn.lordatix.jtgb.download.DownloadManager;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTutorialsTask extends AsyncTask<Void, Void, Void> implements DownloadManager.DownloadListener {
	private Context context;

	public DownloadTutorialsTask(Context context) {
		this.context = context;
	}
	
	@Override
	protected void onPreExecute() {
		
	}
	
	@Override
	protected void onPostExecute(Void result) {
		
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// An empty or missing preference skips all work; malformed JSON is caught below, and the
		// task then ends with nothing queued.
		String targetString = sp.getString("json_region", "");
		boolean isStringEmpty = TextUtils.isEmpty(targetString);
		try {
			if (!isStringEmpty) {
				JSONObject jsonRegion = new JSONObject(targetString);
				if (jsonRegion != null) {
					// Missing arrays and entries that are not objects are skipped rather than
					// failing the task.
					JSONArray regionAttachments = jsonRegion.optJSONArray("regionAttachments");
					int i;
					if (regionAttachments != null) {
						for (i = 0; i < regionAttachments.length(); i++) {
							JSONObject attach = regionAttachments.optJSONObject(i);
							if (attach != null) {
								JSONObject mediaFile = attach.optJSONObject("mediaFile");
								downloadAttachment(mediaFile);
							}
						}
					}
					JSONArray regionSlideAttachments = jsonRegion.optJSONArray("regionSlideAttachments");
					if (regionSlideAttachments != null) {
						for (i = 0; i < regionSlideAttachments.length(); i++) {
							JSONObject attach = regionSlideAttachments.optJSONObject(i);
							if (attach != null) {
								JSONObject mediaFile = attach.optJSONObject("mediaFile");
								downloadAttachment(mediaFile);
							}
						}
					}
					return null;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Download from URL unless the file already exists in the media directory.
	 * 
	 * @param mediaFile
	 *            JSON.
	 */
	private void downloadAttachment(JSONObject mediaFile) {
		if (mediaFile != null) {
			String url = mediaFile.optString("URL");
			String fileId = mediaFile.optString("id");
			// Both URL and id are required; optString returns an empty string for a missing key,
			// and that skips the entry.
			if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(fileId)) {
				File mediaDir = new File(GirandroidConfig.DOWNLOAD_ROOT_DIRECTORY
						+ File.separator + "media");
				// fileId becomes the local file name, so the existence check keeps files that are
				// already present from being downloaded again.
				File file = new File(mediaDir, fileId);
				if (isInsideDirectory(mediaDir, file) && !file.exists()) {
					GirandroidApplication application = (GirandroidApplication) context.getApplicationContext();
					DownloadManager downloadManager = application.getDownloadManager();
					downloadManager.download(url, this, fileId, true);
				}
			}
		}
	}
	
	private static boolean isInsideDirectory(File dir, File file) {
		try {
			// The trailing separator makes the prefix test match only paths below dir; for media
			// dir /d/media, the id ../x resolves to /d/x and is rejected, and a sibling /d/media2
			// does not match either. A path that cannot be resolved counts as outside.
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	@Override
	public void onDownloadStatusUpdated(Download download) {
		// Only status 3 is handled; all other updates are ignored.
		if (download.getStatus() == 3) {
			String path = download.getPath();
			if (!TextUtils.isEmpty(path)) {
				int idxPathSep = path.lastIndexOf(File.separator);
				// Needs a separator followed by at least one character; a path such as /a/b/ ends
				// in the separator and is skipped.
				if (idxPathSep != -1 && idxPathSep + 1 < path.length()) {
					String fileName = path.substring(idxPathSep + 1);
					try {
						File sourceFile = new File(path);
						// The source is deleted only after the copy returns; a failed copy keeps
						// the source and just logs the exception.
						FileUtils.copyFile(sourceFile, new File(GirandroidConfig.DOWNLOAD_ROOT_DIRECTORY + File.separator + "media" + File.separator + fileName));
						FileUtils.deleteQuietly(sourceFile);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
}
