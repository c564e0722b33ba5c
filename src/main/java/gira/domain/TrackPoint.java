/*
 * One sampled point of a track: position, time in milliseconds, speed, accuracy, bearing, and the
 * segment it belongs to, all marked @Expose. Unlike the transient back references elsewhere,
 * trackSegment is serialized, and each segment serializes its track, so a point's JSON nests both
 * the segment and the track.
 */
package gira.domain;

import com.google.gson.annotations.Expose;

import gira.domain.pojo.EarthPoint;

/**
 * 轨迹点，以 uuid 为主键
 */
@SuppressWarnings("serial")
public class TrackPoint extends GiraObject {

	@Expose
	private EarthPoint earthPoint;
	@Expose
	private long timeMillis;
	@Expose
	private double speed;
	@Expose
	private double accuracy;
	@Expose
	private double bearing;
	@Expose
	private TrackSegment trackSegment;

	public EarthPoint getEarthPoint() {
		return earthPoint;
	}

	public void setEarthPoint(EarthPoint earthPoint) {
		this.earthPoint = earthPoint;
	}

	public long getTimeMillis() {
		return timeMillis;
	}

	public void setTimeMillis(long timeMillis) {
		this.timeMillis = timeMillis;
	}

	public double getSpeed() {
		return speed;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public double getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(double accuracy) {
		this.accuracy = accuracy;
	}

	public double getBearing() {
		return bearing;
	}

	public void setBearing(double bearing) {
		this.bearing = bearing;
	}

	public TrackSegment getTrackSegment() {
		return trackSegment;
	}

	public void setTrackSegment(TrackSegment trackSegment) {
		this.trackSegment = trackSegment;
	}
}
