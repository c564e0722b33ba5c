/*
 * Media file metadata: URL, MIME type, size and file name, with a transient back reference to its
 * locations. Equality and hash use only the id, so two objects with the same id collapse to one
 * entry in a Set, and unsaved files that all still have id 0 compare equal.
 */
package gira.domain;

import java.util.Set;

/**
 * 媒体文件（图片、音频、视频），本地保存在 DOWNLOAD_ROOT/media/&lt;id&gt;。<br/>
 * 两个媒体文件 id 相同即相等。
 */
@SuppressWarnings("serial")
public class MediaFile extends GiraObject {

	private String URL;// JSON 键为 "URL"
	private String mimeType;
	private int size;
	private String filename;
	private transient Set<Location> locations;// 反向引用，不序列化

	public String getURL() {
		return URL;
	}

	public void setURL(String URL) {
		this.URL = URL;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public Set<Location> getLocations() {
		return locations;
	}

	public void setLocations(Set<Location> locations) {
		this.locations = locations;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof MediaFile)) {
			return false;
		}
		return id == ((MediaFile) obj).id;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int, consistent with equals comparing only the id.
		return (int) (id ^ (id >>> 32));
	}
}
