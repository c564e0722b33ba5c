/*
 * Maps TrackPoint objects to and from rows of the TRACKPOINT table, flattening the nested position
 * and segment into plain columns. cursor2Object rebuilds an EarthPoint from the three coordinate
 * columns and a TrackSegment holding only the segment uuid, and object2Cv reads the same values
 * back out of those nested objects. The finders bind their arguments as strings and return null,
 * not an empty result, when no row matches.
 */
package cn.lordatix.jtgb.datahelper;

import android.content.ContentValues;
import android.database.Cursor;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.data.GirandroidDataHelper;

import gira.domain.TrackPoint;
import gira.domain.TrackSegment;
import gira.domain.pojo.EarthPoint;

import java.util.ArrayList;

/**
 * TRACKPOINT 表，以 uuid 为键；所属分段存为 TRACKPOINT_SEGMENT_UUID。
 */
public class TrackPointDataHelper extends GirandroidDataHelper<TrackPoint> {

	public TrackPointDataHelper(GirandroidApplication application) {
		super(application);
	}

	@Override
	public TrackPoint cursor2Object(Cursor cursor) {
		TrackPoint trackPoint = new TrackPoint();
		trackPoint.setUuid(cursor.getString(cursor.getColumnIndex("TRACKPOINT_UUID")));
		trackPoint.setId(cursor.getLong(cursor.getColumnIndex("TRACKPOINT_ID")));
		trackPoint.setName(cursor.getString(cursor.getColumnIndex("TRACKPOINT_NAME")));
		trackPoint.setProps(cursor.getString(cursor.getColumnIndex("TRACKPOINT_PROPS")));
		trackPoint.setComments(cursor.getString(cursor.getColumnIndex("TRACKPOINT_COMMENTS")));
		trackPoint.setTag(cursor.getString(cursor.getColumnIndex("TRACKPOINT_TAG")));
		trackPoint.setStatus(cursor.getInt(cursor.getColumnIndex("TRACKPOINT_STATUS")));
		trackPoint.setTimeMillis(cursor.getLong(cursor.getColumnIndex("TRACKPOINT_TIMESTAMP")));
		trackPoint.setSpeed(cursor.getDouble(cursor.getColumnIndex("TRACKPOINT_SPEED")));
		trackPoint.setAccuracy(cursor.getDouble(cursor.getColumnIndex("TRACKPOINT_ACCURACY")));
		trackPoint.setBearing(cursor.getDouble(cursor.getColumnIndex("TRACKPOINT_BEARING")));
		// Latitude, longitude and altitude live in their own columns and are regrouped here into a
		// fresh EarthPoint.
		EarthPoint earthPoint = new EarthPoint();
		earthPoint.setLatitude(cursor.getDouble(cursor.getColumnIndex("TRACKPOINT_LATITUDE")));
		earthPoint.setLongitude(cursor.getDouble(cursor.getColumnIndex("TRACKPOINT_LONGITUDE")));
		earthPoint.setAltitude(cursor.getDouble(cursor.getColumnIndex("TRACKPOINT_ALTITUDE")));
		trackPoint.setEarthPoint(earthPoint);
		// The segment is a stub carrying only its uuid; its name, track and other fields must be
		// looked up through TrackSegmentDataHelper by that uuid.
		TrackSegment trackSegment = new TrackSegment();
		trackSegment.setUuid(cursor.getString(cursor.getColumnIndex("TRACKPOINT_SEGMENT_UUID")));
		trackPoint.setTrackSegment(trackSegment);
		trackPoint.setUpdateTimeMillis(cursor.getLong(cursor.getColumnIndex("TRACKPOINT_UPDATE_TIMESTAMP")));
		return trackPoint;
	}

	@Override
	public ContentValues object2Cv(TrackPoint trackPoint) {
		ContentValues values = new ContentValues();
		values.put("TRACKPOINT_UUID", trackPoint.getUuid());
		values.put("TRACKPOINT_ID", trackPoint.getId());
		values.put("TRACKPOINT_NAME", trackPoint.getName());
		values.put("TRACKPOINT_PROPS", trackPoint.getProps());
		values.put("TRACKPOINT_COMMENTS", trackPoint.getComments());
		values.put("TRACKPOINT_TAG", trackPoint.getTag());
		values.put("TRACKPOINT_STATUS", trackPoint.getStatus());
		values.put("TRACKPOINT_TIMESTAMP", trackPoint.getTimeMillis());
		values.put("TRACKPOINT_SPEED", trackPoint.getSpeed());
		values.put("TRACKPOINT_ACCURACY", trackPoint.getAccuracy());
		values.put("TRACKPOINT_BEARING", trackPoint.getBearing());
		// Both getEarthPoint() and getTrackSegment() must be non-null, or building the values
		// fails before anything is written.
		values.put("TRACKPOINT_LATITUDE", trackPoint.getEarthPoint().getLatitude());
		values.put("TRACKPOINT_LONGITUDE", trackPoint.getEarthPoint().getLongitude());
		values.put("TRACKPOINT_ALTITUDE", trackPoint.getEarthPoint().getAltitude());
		values.put("TRACKPOINT_SEGMENT_UUID", trackPoint.getTrackSegment().getUuid());
		values.put("TRACKPOINT_UPDATE_TIMESTAMP", trackPoint.getUpdateTimeMillis());
		return values;
	}

	@Override
	protected String tableName() {
		return "TRACKPOINT";
	}

	@Override
	protected String idColumnName() {
		return null;
	}

	@Override
	protected String uuidColumnName() {
		return "TRACKPOINT_UUID";
	}

	/**
	 * 某分段下本地 id 为 id 的点，没有时返回 null
	 */
	public TrackPoint findByIdAndTrackSegmentUuid(long id, String trackSegmentUuid) {
		// The local id is matched only within the given segment, so the same id in another segment
		// is not returned; of several matches, only the first is returned, in no set order.
		ArrayList<TrackPoint> list = query("TRACKPOINT_ID=? AND TRACKPOINT_SEGMENT_UUID=?", new String[]{ String.valueOf(id), trackSegmentUuid }, null);
		return list.isEmpty() ? null : list.get(0);
	}

	public TrackPoint[] findByUpdateTime(long updateTime) {
		// Ordered by the point's own TRACKPOINT_TIMESTAMP rather than its update time. For
		// example, findByUpdateTime(-1) binds "-1" and returns every point with that update time.
		// Callers must check for null instead of an empty array.
		ArrayList<TrackPoint> list = query("TRACKPOINT_UPDATE_TIMESTAMP=?", new String[]{ String.valueOf(updateTime) }, "TRACKPOINT_TIMESTAMP");
		return list.isEmpty() ? null : list.toArray(new TrackPoint[list.size()]);
	}
}
