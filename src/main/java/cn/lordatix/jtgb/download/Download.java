package cn.lordatix.jtgb.download;

/**
 * State of one DownloadManager download: the fm927 download with the saved path and the error text.
 * Status here: 1 pending, 2 progress, 3 complete (path set), 4 failed (error set), 5 aborted.
 */
public class Download extends cn.lordatix.jtgb.fm927.domain.Download {

	private String path;
	private String error;

	public Download(String url) {
		super(url);
	}

	/**
	 * Copies every field, so the listener gets a snapshot.
	 */
	public Download(Download other) {
		super(other);
		path = other.path;
		error = other.error;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setError(String error) {
		this.error = error;
	}
}
