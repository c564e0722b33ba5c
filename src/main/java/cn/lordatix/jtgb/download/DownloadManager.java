/*
 * Abstract download API that keeps an Android Context for subclasses: it starts a download of a
 * URL with a status listener, optionally under a caller-chosen task id, and aborts a download by
 * id.
 */
package cn.lordatix.jtgb.download;

import android.content.Context;

public abstract class DownloadManager {

	public interface DownloadListener {

		void onDownloadStatusUpdated(Download download);
	}

	protected Context context;

	public DownloadManager(Context context) {
		this.context = context;
	}

	public abstract void download(String url, DownloadListener listener);

	public abstract void download(String url, DownloadListener listener,final String taskId, final boolean toReplace);

	public abstract void abort(String uuid);
}
