package cn.lordatix.jtgb.download;

/**
 * State of one DownloadManager download. Status: 1 pending, 2 progress, 3 complete (path set),
 * 4 failed (error set), 5 aborted.
 */
public class Download {

	private String url;
	private String uuid;
	private int status;
	private int progress;
	private String mimeType;
	private String path;
	private String error;

	public Download(String url) {
		this.url = url;
	}

	/**
	 * Copies every field, so the listener gets a snapshot.
	 */
	public Download(Download other) {
		url = other.url;
		uuid = other.uuid;
		status = other.status;
		progress = other.progress;
		mimeType = other.mimeType;
		path = other.path;
		error = other.error;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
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
