/*
 * Tracks one upload of srcUrls to destUrl, identified by uuid, together with its status, progress
 * and error.
 */
package cn.lordatix.jtgb.fm927.domain;

/**
 * 一次上传的状态: 1 等待, 2 上传中, 3 完成, 4 失败, 5 中止
 */
public class Upload {

	private String destUrl;
	private String[] srcUrls;
	private String uuid;
	private int status;
	private int progress;
	private String error;

	public Upload(String destUrl, String[] srcUrls, String uuid) {
		this.destUrl = destUrl;
		this.srcUrls = srcUrls;
		this.uuid = uuid;
	}

	/**
	 * Copies each field, so the snapshot keeps its status, progress and error when the original
	 * changes later; srcUrls is the same array, not a copy.
	 */
	public Upload(Upload other) {
		destUrl = other.destUrl;
		srcUrls = other.srcUrls;
		uuid = other.uuid;
		status = other.status;
		progress = other.progress;
		error = other.error;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getUuid() {
		return uuid;
	}
}
