/*
 * Stores tracks, their segments and their points locally through three data helpers, and lists the
 * records still marked as unsynced. Each sync method looks a record up by its local id within its
 * parent: the current user for a track, the track's uuid for a segment, and the segment's uuid for
 * a point. It inserts a new record with a fresh random uuid and update time -1 only when none is
 * found, and returns null when one already exists. Children are matched through the parent's uuid,
 * so a track must be synced before its segments and a segment before its points.
 */
package cn.lordatix.jtgb.facade;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.GirandroidFacade;
import cn.lordatix.jtgb.GirandroidFactory;
import cn.lordatix.jtgb.datahelper.TrackDataHelper;
import cn.lordatix.jtgb.datahelper.TrackPointDataHelper;
import cn.lordatix.jtgb.datahelper.TrackSegmentDataHelper;

import gira.domain.Track;
import gira.domain.TrackPoint;
import gira.domain.TrackSegment;
import gira.domain.pojo.EarthPoint;

import java.util.UUID;

public class TrackFacade extends GirandroidFacade {
	private GirandroidApplication application;
	private TrackDataHelper trackDataHelper;
	private TrackSegmentDataHelper trackSegmentDataHelper;
	private TrackPointDataHelper trackPointDataHelper;
	
	/**
	 * All three helpers are built from the application taken from the factory, so they share the
	 * same application.
	 */
	public TrackFacade(GirandroidFactory factory) {
		super(factory);
		this.application = factory.getApplication();
		trackDataHelper = new TrackDataHelper(this.application);
		trackSegmentDataHelper = new TrackSegmentDataHelper(this.application);
		trackPointDataHelper = new TrackPointDataHelper(this.application);
	}

	/**
	 * 以本地ID和当前用户判断是否已记录。如果不存在，就插入并返回；否则返回null。
	 */
	public Track syncLocalTrack(long id, String name, long createTime) {
		// The lookup is scoped to the current user's id, so the same local id stored under another
		// user counts as absent and is inserted again.
		Track track = this.trackDataHelper.findByIdAndUserId(id, this.application.getUser_2().getId());
		Track insertedTrack = null;
		if (track == null) {
			track = new Track();
			track.setId(id);
			// The local id is kept, but a new uuid is issued, and segments are later matched to
			// this track by that uuid, not by the id.
			track.setUuid(UUID.randomUUID().toString());
			track.setName(name);
			track.setCreateTimeMillis(createTime);
			track.setUser(this.application.getUser_2());
			track.setStatus(0);
			track.setUpdateTimeMillis(-1);// 本地新记录，尚未同步
			insertedTrack = this.trackDataHelper.insert(track);
		} else {
			insertedTrack = null;
		}
		return insertedTrack;
	}
	
	/**
	 * The segment is looked up by local id within the given track's uuid, so the track passed in
	 * should carry the uuid it was stored with.
	 */
	public TrackSegment syncTrackSegment(long id, Track track) {
		TrackSegment trackSegment = this.trackSegmentDataHelper.findByIdAndTrackUuid(id, track.getUuid());
		TrackSegment insertedTrackSegment = null;
		if (trackSegment == null) {
			trackSegment = new TrackSegment();
			trackSegment.setId(id);
			trackSegment.setTrack(track);
			trackSegment.setUuid(UUID.randomUUID().toString());
			// The -1 marks the segment as unsynced, which is what getUnSyncTrackSegments queries
			// for.
			trackSegment.setUpdateTimeMillis(-1);
			insertedTrackSegment = this.trackSegmentDataHelper.insert(trackSegment);
		} else {
			insertedTrackSegment = null;
		}
		return insertedTrackSegment;
	}
	
	public TrackPoint syncTrackPoint(long id, long TracksegmentId, EarthPoint earthPoint, 
			long timestamp, double speed, double accuracy, double bearing, Track track) {
		
		// A point can only be stored under a segment already synced for this track, so
		// syncTrackSegment must run first; if the segment is not found, the point is not stored
		// and null is returned.
		TrackSegment trackSegment = this.trackSegmentDataHelper.findByIdAndTrackUuid(TracksegmentId, track.getUuid());
		if (trackSegment != null) {
			TrackPoint trackPoint = this.trackPointDataHelper.findByIdAndTrackSegmentUuid(id, trackSegment.getUuid());
			if (trackPoint == null) {
				trackPoint = new TrackPoint();
				trackPoint.setId(id);
				trackPoint.setTrackSegment(trackSegment);
				trackPoint.setUuid(UUID.randomUUID().toString());
				trackPoint.setEarthPoint(earthPoint);
				trackPoint.setTimeMillis(timestamp);
				trackPoint.setSpeed(speed);
				trackPoint.setAccuracy(accuracy);
				trackPoint.setBearing(bearing);
				trackPoint.setUpdateTimeMillis(-1);
				return this.trackPointDataHelper.insert(trackPoint);
			} else {
				// This null means the point already exists under the segment, which the caller
				// cannot tell apart from the missing-segment null below.
				return null;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * 获取所有未同步（更新时间为-1）的线迹
	 */
	public Track[] getUnSyncTracks() {
		Track[] tracks = this.trackDataHelper.findByUpdateTime(-1L);
		return tracks;
	}
	
	public TrackSegment[] getUnSyncTrackSegments() {
		// Uses the same -1 marker that syncTrackSegment sets on insert.
		TrackSegment[] trackSegments = this.trackSegmentDataHelper.findByUpdateTime(-1L);
		return trackSegments;
	}
	
	public TrackPoint[] getUnSyncTrackPoints() {
		// Uses the same -1 marker that syncTrackPoint sets on insert.
		TrackPoint[] trackPoints = this.trackPointDataHelper.findByUpdateTime(-1L);
		return trackPoints;
	}
}
