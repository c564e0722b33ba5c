/*
 * Makes sure a guide's audio file exists locally under the media folder of the download root,
 * starts a download when it does not, and then tells the fragment to refresh its download view.
 * The task is also the download manager's listener: when a download reports status 3, the file is
 * moved from the path the download gives into the media folder, keeping its own name.
 */
package cn.lordatix.jtgb.asynctask;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.GirandroidConfig;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.download.Download;
import cn.lordatix.jtgb.download.DownloadManager;
import cn.lordatix.jtgb.fragment.GuideFragment;

import gira.domain.MediaFile;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class DownloadAudioFileTask extends
		AsyncTask<MediaFile, Integer, File> implements
		DownloadManager.DownloadListener {

	private ProgressDialog progressDialog;

	private GuideFragment guideFragment;
	
	public DownloadAudioFileTask(GuideFragment guideFragment) {
		this.guideFragment = guideFragment;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(guideFragment.getActivity(), null,
				guideFragment.getActivity().getString(R.string.downloading));
	}

	@Override
	protected void onPostExecute(File audioFile) {
		progressDialog.dismiss();
		progressDialog = null;

		if (audioFile == null || !audioFile.exists()) {
			new AlertDialog.Builder(guideFragment.getActivity())
					.setMessage(R.string.download_failed)
					.setPositiveButton(R.string.confirm, null).show();
			return;
		}

		guideFragment.resetDownloadView();
	}

	@Override
	protected File doInBackground(MediaFile... params) {
		File audioFile = null;
		if (params != null && params.length > 0) {
			MediaFile mf = params[0];

			//check local audio file exsits or not.
			audioFile = new File(GirandroidConfig.DOWNLOAD_ROOT_DIRECTORY
					+ File.separator + "media" + File.separator + mf.getId());

			if (!audioFile.exists()) {
				String url = mf.getURL();
				String filename = String.valueOf(mf.getId());

				if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(filename)) {

					GirandroidApplication app = (GirandroidApplication) guideFragment.getActivity()
							.getApplication();
					DownloadManager m = app.getDownloadManager();

					// This task is registered as the listener, so the download's status comes back
					// through onDownloadStatusUpdated.
					m.download(url, this, filename, true);

					try {
						Thread.sleep(500); // Wait for response message.
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}
		}
		// The file is returned whether or not the download has finished. onPostExecute then checks
		// that it exists and shows the failure dialog if it does not.
		return audioFile;
	}

	@Override
	public void onDownloadStatusUpdated(Download download) {
		if (download.getStatus() == 3) {
			String path = download.getPath();
			if (!TextUtils.isEmpty(path)) {
				int lastDot = path.lastIndexOf(File.separator);
				// A separator at the very end of the path would leave no name, so the move is
				// skipped in that case. For "/x/y/42" the name taken is "42".
				if (lastDot != -1 && lastDot + 1 < path.length()) {
					String filename = path.substring(lastDot + 1);
					try {
						File src = new File(path);
						FileUtils.copyFile(
								src,
								new File(GirandroidConfig.DOWNLOAD_ROOT_DIRECTORY
										+ File.separator + "media"
										+ File.separator + filename));
						// The source is deleted only after the copy returns; if copying throws,
						// the source stays where it is.
						FileUtils.deleteQuietly(src);

					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

}
