/*
 * Plain bean linking a recommended Location with a zipUrl and imageId; the food pages list each
 * entry by getLocation().getName().
 */
package cn.lordatix.jtgb.fm927.domain;

import gira.domain.Location;

/**
 * 推荐美食: 地点及其图片所在的 zip 包
 */
public class RecommendFood {

	private String zipUrl;
	private String imageId;
	private Location location;

	public String getZipUrl() {
		return zipUrl;
	}

	public void setZipUrl(String zipUrl) {
		this.zipUrl = zipUrl;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}
}
