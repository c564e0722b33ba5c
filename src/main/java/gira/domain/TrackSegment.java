/*
 * A part of a track, keyed by uuid, that holds a reference to its track.
 */
package gira.domain;

import com.google.gson.annotations.Expose;

/**
 * 轨迹段，以 uuid 为主键
 */
@SuppressWarnings("serial")
public class TrackSegment extends GiraObject {

	// 所属轨迹随轨迹段一起发往服务器（轨迹不引用轨迹段，不会循环）
	@Expose
	private Track track;

	public Track getTrack() {
		return track;
	}

	public void setTrack(Track track) {
		this.track = track;
	}
}
