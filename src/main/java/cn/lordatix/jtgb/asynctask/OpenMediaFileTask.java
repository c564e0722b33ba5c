/*
 * Opens an image for a MediaFile, first downloading it when it is not yet stored in the media
 * folder under the download root. doInBackground asks the application's DownloadManager for the
 * file and blocks on a one-shot latch. The task is itself the download listener: it copies the
 * finished download into the media folder and releases the latch on any final status.
 * onPostExecute then opens the file in an image viewer or shows a failure dialog.
 */
package cn.lordatix.jtgb.asynctask;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.GirandroidConfig;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.download.Download;
import cn.lordatix.jtgb.download.DownloadManager;

import gira.domain.MediaFile;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.io.FileUtils;

public class OpenMediaFileTask extends AsyncTask<MediaFile, Integer, File>
		implements DownloadManager.DownloadListener {

	private ProgressDialog progressDialog;
	private Context context;
	/**
	 * The count is one and it is released by onDownloadStatusUpdated, so a task instance waits on
	 * a single download only.
	 */
	private final CountDownLatch downloadDone = new CountDownLatch(1);

	public OpenMediaFileTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(context, null,
				context.getString(R.string.loading));
	}

	@Override
	protected void onPostExecute(File result) {
		progressDialog.dismiss();
		progressDialog = null;
		if (result != null && result.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);

			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri uri = Uri.fromFile(result);
			intent.setDataAndType(uri, "image/*");
			context.startActivity(intent);
		} else {
			new AlertDialog.Builder(context)
			.setMessage(R.string.open_file_failed)
			.setPositiveButton(R.string.confirm, null).show();
		}
	}

	@Override
	protected File doInBackground(MediaFile... params) {
		File file = null;
		if (params != null && params.length > 0) {
			MediaFile mediaFile = params[0];

			// The stored file is named by the media id alone; for example, id 42 gives media/42
			// under the download root.
			file = new File(GirandroidConfig.DOWNLOAD_ROOT_DIRECTORY
					+ File.separator + "media" + File.separator
					+ mediaFile.getId());
			if (!file.exists()) {
				String url = mediaFile.getURL();
				String fileId = String.valueOf(mediaFile.getId());
				if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(fileId)) {
					GirandroidApplication application = (GirandroidApplication) context
							.getApplicationContext();
					DownloadManager downloadManager = application
							.getDownloadManager();
					// The returned file is the expected path once the finished download has been
					// handled. onPostExecute checks exists() and shows the failure dialog when
					// it is missing.
					downloadManager
							.download(url, this, fileId, true);
					try {
						// Blocks the background thread until a final status arrives. If the thread
						// is interrupted, the wait ends early and the expected path is returned
						// anyway.
						downloadDone.await();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return file;
	}

	@Override
	public void onDownloadStatusUpdated(Download download) {
		// status 3: download finished
		if (download.getStatus() == 3) {
			String path = download.getPath();
			if (!TextUtils.isEmpty(path)) {
				int index = path.lastIndexOf(File.separator);
				if (index != -1 && index + 1 < path.length()) {
					// The copy keeps the downloaded file's own name, the part after the last
					// separator. A path that ends in a separator is skipped.
					String name = path.substring(index + 1);
					try {
						File srcFile = new File(path);
						FileUtils.copyFile(srcFile, new File(
								GirandroidConfig.DOWNLOAD_ROOT_DIRECTORY
										+ File.separator + "media"
										+ File.separator + name));
						// The source is deleted only after a copy that did not throw.
						FileUtils.deleteQuietly(srcFile);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// 3 finished, 4 failed, 5 aborted: the waiting task goes on in each case.
		if (download.getStatus() >= 3) {
			downloadDone.countDown();
		}
	}
}
