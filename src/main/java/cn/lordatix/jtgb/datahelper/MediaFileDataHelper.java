/*
 * Maps MediaFile objects to MEDIAFILE rows for the inherited GirandroidDataHelper and manages
 * their links to locations in LOCATIONS_MEDIAFILES. Binding only adds links, unlike
 * ItemDataHelper's full replacement, and the finders reach media files through that join table
 * with IN subqueries. findMediaFilesOfLocation returns an empty set when nothing matches, whereas
 * findByClientStatusAndLocationIds returns null.
 */
package cn.lordatix.jtgb.datahelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.data.GirandroidDataHelper;

import gira.domain.Location;
import gira.domain.MediaFile;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * MEDIAFILE 表；媒体文件与地点的关联在 LOCATIONS_MEDIAFILES 表。
 */
public class MediaFileDataHelper extends GirandroidDataHelper<MediaFile> {

	public MediaFileDataHelper(GirandroidApplication application) {
		super(application);
	}

	/**
	 * Reads twelve named columns, so the cursor must include every one of them.
	 */
	@Override
	public MediaFile cursor2Object(Cursor cursor) {
		MediaFile mediaFile = new MediaFile();
		mediaFile.setId(cursor.getLong(cursor.getColumnIndex("MEDIAFILE_ID")));
		mediaFile.setName(cursor.getString(cursor.getColumnIndex("MEDIAFILE_NAME")));
		mediaFile.setProps(cursor.getString(cursor.getColumnIndex("MEDIAFILE_PROPS")));
		mediaFile.setComments(cursor.getString(cursor.getColumnIndex("MEDIAFILE_COMMENTS")));
		mediaFile.setTag(cursor.getString(cursor.getColumnIndex("MEDIAFILE_TAG")));
		mediaFile.setStatus(cursor.getInt(cursor.getColumnIndex("MEDIAFILE_STATUS")));
		mediaFile.setFilename(cursor.getString(cursor.getColumnIndex("MEDIAFILE_FILENAME")));
		mediaFile.setMimeType(cursor.getString(cursor.getColumnIndex("MEDIAFILE_MIME_TYPE")));
		mediaFile.setSize(cursor.getInt(cursor.getColumnIndex("MEDIAFILE_SIZE")));
		mediaFile.setURL(cursor.getString(cursor.getColumnIndex("MEDIAFILE_URL")));
		mediaFile.setUpdateTimeMillis(cursor.getLong(cursor.getColumnIndex("MEDIAFILE_UPDATE_TIMESTAMP")));
		mediaFile.setClientStatus(cursor.getInt(cursor.getColumnIndex("MEDIAFILE_CLIENT_STATUS")));
		return mediaFile;
	}

	/**
	 * The object's id is written explicitly, and no location data goes into this row; links live
	 * only in LOCATIONS_MEDIAFILES.
	 */
	@Override
	public ContentValues object2Cv(MediaFile mediaFile) {
		ContentValues values = new ContentValues();
		values.put("MEDIAFILE_ID", mediaFile.getId());
		values.put("MEDIAFILE_NAME", mediaFile.getName());
		values.put("MEDIAFILE_PROPS", mediaFile.getProps());
		values.put("MEDIAFILE_COMMENTS", mediaFile.getComments());
		values.put("MEDIAFILE_TAG", mediaFile.getTag());
		values.put("MEDIAFILE_STATUS", mediaFile.getStatus());
		values.put("MEDIAFILE_FILENAME", mediaFile.getFilename());
		values.put("MEDIAFILE_MIME_TYPE", mediaFile.getMimeType());
		values.put("MEDIAFILE_SIZE", mediaFile.getSize());
		values.put("MEDIAFILE_URL", mediaFile.getURL());
		values.put("MEDIAFILE_UPDATE_TIMESTAMP", mediaFile.getUpdateTimeMillis());
		values.put("MEDIAFILE_CLIENT_STATUS", mediaFile.getClientStatus());
		return values;
	}

	@Override
	protected String tableName() {
		return "MEDIAFILE";
	}

	@Override
	protected String idColumnName() {
		return "MEDIAFILE_ID";
	}

	@Override
	protected String uuidColumnName() {
		return null;
	}

	/**
	 * 把媒体文件关联到这些地点；已有的关联不重复，其他地点的关联保留
	 */
	public void bindLocationsOfMediaFile(MediaFile mediaFile, Set<Location> locations) {
		if (locations != null) {
			// Null locations leave every link as it is, and the writable database is fetched only
			// when there is work.
			SQLiteDatabase db = database.getWritableDatabase();
			for (Location location : locations) {
				String[] args = new String[]{ String.valueOf(location.getId()), String.valueOf(mediaFile.getId()) };
				// The delete-then-insert pair is what keeps a link unique; without the delete,
				// each bind would add another identical row.
				db.delete("LOCATIONS_MEDIAFILES", "LOCATION_ID=? AND MEDIAFILE_ID=?", args);
				ContentValues values = new ContentValues();
				values.put("LOCATION_ID", location.getId());
				values.put("MEDIAFILE_ID", mediaFile.getId());
				db.insert("LOCATIONS_MEDIAFILES", null, values);
			}
		}
	}

	/**
	 * 地点的媒体文件，按 id 排序；没有时为空集合
	 */
	public Set<MediaFile> findMediaFilesOfLocation(Location location) {
		// Results are ordered by media file id, and a file linked to the location by several rows
		// still appears once because of the IN subquery.
		return new LinkedHashSet<MediaFile>(query("MEDIAFILE_ID in (select MEDIAFILE_ID from LOCATIONS_MEDIAFILES where LOCATION_ID=?)",
				new String[]{ String.valueOf(location.getId()) }, "MEDIAFILE_ID"));
	}

	/**
	 * 这些地点中某客户端状态的媒体文件，没有时返回 null
	 */
	public MediaFile[] findByClientStatusAndLocationIds(int clientStatus, long[] locationIds) {
		// Slot 0 holds the status for the first ?, and the location ids follow in order for the IN
		// list. Example: status 2 with ids {7, 9} gives the args "2", "7", "9" against "?" and
		// "?,?".
		String[] args = new String[locationIds.length + 1];
		args[0] = String.valueOf(clientStatus);
		for (int i = 0; i < locationIds.length; i++) args[i + 1] = String.valueOf(locationIds[i]);
		ArrayList<MediaFile> list = query("MEDIAFILE_CLIENT_STATUS=? AND MEDIAFILE_ID in (select MEDIAFILE_ID from LOCATIONS_MEDIAFILES where LOCATION_ID in ("
				+ MapDataHelper.placeholders(locationIds.length) + "))", args, "MEDIAFILE_ID");
		return list.isEmpty() ? null : list.toArray(new MediaFile[list.size()]);
	}
}
