/*
 * Maps Track objects to and from rows of the TRACK table and adds two lookups on top of the
 * inherited query. cursor2Object and object2Cv use the same ten columns, so a track written by
 * object2Cv reads back with the same values, except that the owner comes back as a bare User
 * holding only its id. Both finders bind their values as string selection arguments and return
 * null, not an empty result, when nothing matches.
 */
package cn.lordatix.jtgb.datahelper;

import android.content.ContentValues;
import android.database.Cursor;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.data.GirandroidDataHelper;

import gira.domain.Track;
import gira.domain.User;

import java.util.ArrayList;

/**
 * TRACK 表，以 uuid 为键；更新时间为 -1 表示尚未同步。
 */
public class TrackDataHelper extends GirandroidDataHelper<Track> {

	public TrackDataHelper(GirandroidApplication application) {
		super(application);
	}

	@Override
	public Track cursor2Object(Cursor cursor) {
		Track track = new Track();
		track.setUuid(cursor.getString(cursor.getColumnIndex("TRACK_UUID")));
		track.setId(cursor.getLong(cursor.getColumnIndex("TRACK_ID")));
		track.setName(cursor.getString(cursor.getColumnIndex("TRACK_NAME")));
		track.setProps(cursor.getString(cursor.getColumnIndex("TRACK_PROPS")));
		track.setComments(cursor.getString(cursor.getColumnIndex("TRACK_COMMENTS")));
		track.setTag(cursor.getString(cursor.getColumnIndex("TRACK_TAG")));
		track.setStatus(cursor.getInt(cursor.getColumnIndex("TRACK_STATUS")));
		track.setCreateTimeMillis(cursor.getLong(cursor.getColumnIndex("TRACK_CREATE_TIMESTAMP")));
		// Only the owner's id is stored, so the User built here carries just that id; its name,
		// status and other fields stay unset unless loaded from the USER table.
		User user = new User();
		user.setId(cursor.getLong(cursor.getColumnIndex("TRACK_USER_ID")));
		track.setUser(user);
		track.setUpdateTimeMillis(cursor.getLong(cursor.getColumnIndex("TRACK_UPDATE_TIMESTAMP")));
		return track;
	}

	@Override
	public ContentValues object2Cv(Track track) {
		ContentValues values = new ContentValues();
		values.put("TRACK_UUID", track.getUuid());
		values.put("TRACK_ID", track.getId());
		values.put("TRACK_NAME", track.getName());
		values.put("TRACK_PROPS", track.getProps());
		values.put("TRACK_COMMENTS", track.getComments());
		values.put("TRACK_TAG", track.getTag());
		values.put("TRACK_STATUS", track.getStatus());
		values.put("TRACK_CREATE_TIMESTAMP", track.getCreateTimeMillis());
		// Requires track.getUser() to be non-null; only the user's id is written.
		values.put("TRACK_USER_ID", track.getUser().getId());
		values.put("TRACK_UPDATE_TIMESTAMP", track.getUpdateTimeMillis());
		return values;
	}

	@Override
	protected String tableName() {
		return "TRACK";
	}

	@Override
	protected String idColumnName() {
		return null;
	}

	@Override
	protected String uuidColumnName() {
		return "TRACK_UUID";
	}

	/**
	 * 某用户的本地 id 为 id 的线迹，没有时返回 null
	 */
	public Track findByIdAndUserId(long id, long userId) {
		// Only the first match is returned, and with no order given, which row that is when
		// several share the local id and user id is not fixed.
		ArrayList<Track> tracks = query("TRACK_ID=? AND TRACK_USER_ID=?", new String[]{ String.valueOf(id), String.valueOf(userId) }, null);
		return tracks.isEmpty() ? null : tracks.get(0);
	}

	/**
	 * 更新时间为 updateTime 的线迹，没有时返回 null
	 */
	public Track[] findByUpdateTime(long updateTime) {
		// Sorted by creation time; for example, findByUpdateTime(-1) binds the string "-1" and
		// returns the unsynced tracks in creation order.
		ArrayList<Track> tracks = query("TRACK_UPDATE_TIMESTAMP=?", new String[]{ String.valueOf(updateTime) }, "TRACK_CREATE_TIMESTAMP");
		return tracks.isEmpty() ? null : tracks.toArray(new Track[tracks.size()]);
	}
}
