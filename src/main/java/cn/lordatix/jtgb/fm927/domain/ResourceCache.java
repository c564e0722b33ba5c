/*
 * Plain bean for one cached resource: id, url, tag, local path, status and an associated Download.
 * url and tag have setters only, and status values are not interpreted here.
 */
package cn.lordatix.jtgb.fm927.domain;

/**
 * CACHES 表的一行: 按 tag 缓存的资源及其下载
 */
public class ResourceCache {

	private int id;
	private String url;
	private String tag;
	private String path;
	private int status;
	private Download download;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Download getDownload() {
		return download;
	}

	public void setDownload(Download download) {
		this.download = download;
	}
}
