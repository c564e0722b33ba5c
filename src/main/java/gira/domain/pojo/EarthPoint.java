/*
 * A plain Serializable position value rather than a GiraObject, used by TrackPoint and by
 * CalculateDistance. CalculateDistance reads only latitude and longitude and ignores altitude.
 */
package gira.domain.pojo;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 地球上的一点：纬度、经度（度）和海拔（米）
 */
@SuppressWarnings("serial")
public class EarthPoint implements Serializable {

	@Expose
	private double latitude;
	@Expose
	private double longitude;
	@Expose
	private double altitude;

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

	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}
}
