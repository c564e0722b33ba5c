/*
 * One latitude and longitude vertex of a Polyline, kept as a full entity with an id and props. The
 * polyline back reference is transient, so it is omitted from serialization.
 */
package gira.domain.map;

import gira.domain.GiraObject;

/**
 * 折线上的一个经纬度点
 */
@SuppressWarnings("serial")
public class LatLng extends GiraObject {

	private double latitude;
	private double longitude;
	private transient Polyline polyline;// 反向引用，不序列化

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public Polyline getPolyline() {
		return polyline;
	}

	public void setPolyline(Polyline polyline) {
		this.polyline = polyline;
	}
}
