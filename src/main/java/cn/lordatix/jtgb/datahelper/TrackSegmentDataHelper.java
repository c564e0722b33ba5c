/*
 * Maps TrackSegment objects to and from rows of the TRACKSEGMENT table, storing the owning track
 * only by its uuid. cursor2Object returns a segment whose Track holds just that uuid, and
 * object2Cv reads the uuid back from getTrack(), which therefore must be non-null. The finders
 * bind their arguments as strings and return null rather than an empty result when no row matches.
 */
package cn.lordatix.jtgb.datahelper;

import android.content.ContentValues;
import android.database.Cursor;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.data.GirandroidDataHelper;

import gira.domain.Track;
import gira.domain.TrackSegment;

import java.util.ArrayList;

/**
 * TRACKSEGMENT 表，以 uuid 为键；所属线迹存为 TRACKSEGMENT_TRACK_UUID。
 */
public class TrackSegmentDataHelper extends GirandroidDataHelper<TrackSegment> {

	public TrackSegmentDataHelper(GirandroidApplication application) {
		super(application);
	}

	@Override
	public TrackSegment cursor2Object(Cursor cursor) {
		TrackSegment trackSegment = new TrackSegment();
		trackSegment.setUuid(cursor.getString(cursor.getColumnIndex("TRACKSEGMENT_UUID")));
		trackSegment.setId(cursor.getLong(cursor.getColumnIndex("TRACKSEGMENT_ID")));
		trackSegment.setName(cursor.getString(cursor.getColumnIndex("TRACKSEGMENT_NAME")));
		trackSegment.setProps(cursor.getString(cursor.getColumnIndex("TRACKSEGMENT_PROPS")));
		trackSegment.setComments(cursor.getString(cursor.getColumnIndex("TRACKSEGMENT_COMMENTS")));
		trackSegment.setTag(cursor.getString(cursor.getColumnIndex("TRACKSEGMENT_TAG")));
		trackSegment.setStatus(cursor.getInt(cursor.getColumnIndex("TRACKSEGMENT_STATUS")));
		// The track is a stub with only its uuid set; its id, name and user stay unset until
		// loaded through TrackDataHelper.
		Track track = new Track();
		track.setUuid(cursor.getString(cursor.getColumnIndex("TRACKSEGMENT_TRACK_UUID")));
		trackSegment.setTrack(track);
		trackSegment.setUpdateTimeMillis(cursor.getLong(cursor.getColumnIndex("TRACKSEGMENT_UPDATE_TIMESTAMP")));
		return trackSegment;
	}

	@Override
	public ContentValues object2Cv(TrackSegment trackSegment) {
		ContentValues values = new ContentValues();
		values.put("TRACKSEGMENT_UUID", trackSegment.getUuid());
		values.put("TRACKSEGMENT_ID", trackSegment.getId());
		values.put("TRACKSEGMENT_NAME", trackSegment.getName());
		values.put("TRACKSEGMENT_PROPS", trackSegment.getProps());
		values.put("TRACKSEGMENT_COMMENTS", trackSegment.getComments());
		values.put("TRACKSEGMENT_TAG", trackSegment.getTag());
		values.put("TRACKSEGMENT_STATUS", trackSegment.getStatus());
		values.put("TRACKSEGMENT_TRACK_UUID", trackSegment.getTrack().getUuid());
		values.put("TRACKSEGMENT_UPDATE_TIMESTAMP", trackSegment.getUpdateTimeMillis());
		return values;
	}

	@Override
	protected String tableName() {
		return "TRACKSEGMENT";
	}

	@Override
	protected String idColumnName() {
		return null;
	}

	@Override
	protected String uuidColumnName() {
		return "TRACKSEGMENT_UUID";
	}

	/**
	 * 某线迹下本地 id 为 id 的分段，没有时返回 null
	 */
	public TrackSegment findByIdAndTrackUuid(long id, String trackUuid) {
		// The local id is looked up only within the given track; of several matches only the first
		// is returned, in no set order.
		ArrayList<TrackSegment> list = query("TRACKSEGMENT_ID=? AND TRACKSEGMENT_TRACK_UUID=?", new String[]{ String.valueOf(id), trackUuid }, null);
		return list.isEmpty() ? null : list.get(0);
	}

	public TrackSegment[] findByUpdateTime(long updateTime) {
		// Ordered by the local segment id, since no time other than the update time is mapped for
		// segments; null when no row has this update time.
		ArrayList<TrackSegment> list = query("TRACKSEGMENT_UPDATE_TIMESTAMP=?", new String[]{ String.valueOf(updateTime) }, "TRACKSEGMENT_ID");
		return list.isEmpty() ? null : list.toArray(new TrackSegment[list.size()]);
	}
}
