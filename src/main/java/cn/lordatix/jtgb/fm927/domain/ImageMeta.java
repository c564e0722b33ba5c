/*
 * Plain holder for an image file's modification time, size and pixel dimensions; the class exposes
 * only setters.
 */
package cn.lordatix.jtgb.fm927.domain;

/**
 * 图片文件的修改时间, 大小和像素尺寸
 */
public class ImageMeta {

	private long lastModifiedTime;
	private long size;
	private int width;
	private int height;

	public void setLastModifiedTime(long lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
