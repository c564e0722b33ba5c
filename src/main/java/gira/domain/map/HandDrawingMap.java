/*
 * A hand-drawn map image with its storage path, image name and widgets, plus a transient back
 * reference to the owning Map. getZipMd5File builds the checksum file name from the id alone.
 */
package gira.domain.map;

import gira.domain.GiraObject;

import java.util.Set;

/**
 * 手绘地图，图片保存在 DOWNLOAD_ROOT/&lt;path&gt;/&lt;image&gt;/
 */
@SuppressWarnings("serial")
public class HandDrawingMap extends GiraObject {

	private String path;
	private String image;
	private Set<HandDrawingWidget> widgets;
	private transient Map map;// 反向引用，不序列化

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public Set<HandDrawingWidget> getWidgets() {
		return widgets;
	}

	public Map getMap() {
		return map;
	}

	public void setMap(Map map) {
		this.map = map;
	}

	/**
	 * DOWNLOAD_ROOT/media 下的 md5 文件名，如 id 为 42 时为 "handdrawingmap_42.md5"
	 */
	public String getZipMd5File() {
		// An unsaved map with id 0 gives "handdrawingmap_0.md5".
		return "handdrawingmap_" + this.getId() + ".md5";
	}
}
