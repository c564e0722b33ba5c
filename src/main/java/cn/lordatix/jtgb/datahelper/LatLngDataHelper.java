/*
 * Maps LatLng points to LATLNG rows for the inherited GirandroidDataHelper, and reads or deletes
 * all points of one polyline. Each point is tied to its polyline through LATLNG_POLYLINE_ID, which
 * object2Cv writes but cursor2Object does not restore.
 */
package cn.lordatix.jtgb.datahelper;

import android.content.ContentValues;
import android.database.Cursor;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.data.GirandroidDataHelper;

import gira.domain.map.LatLng;
import gira.domain.map.Polyline;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * LATLNG 表，折线上的点。
 */
public class LatLngDataHelper extends GirandroidDataHelper<LatLng> {

	public LatLngDataHelper(GirandroidApplication application) {
		super(application);
	}

	@Override
	public LatLng cursor2Object(Cursor cursor) {
		LatLng latLng = new LatLng();
		latLng.setId(cursor.getLong(cursor.getColumnIndex("LATLNG_ID")));
		latLng.setName(cursor.getString(cursor.getColumnIndex("LATLNG_NAME")));
		latLng.setProps(cursor.getString(cursor.getColumnIndex("LATLNG_PROPS")));
		latLng.setComments(cursor.getString(cursor.getColumnIndex("LATLNG_COMMENTS")));
		latLng.setTag(cursor.getString(cursor.getColumnIndex("LATLNG_TAG")));
		latLng.setStatus(cursor.getInt(cursor.getColumnIndex("LATLNG_STATUS")));
		latLng.setLatitude(cursor.getDouble(cursor.getColumnIndex("LATLNG_LATITUDE")));
		latLng.setLongitude(cursor.getDouble(cursor.getColumnIndex("LATLNG_LONGITUDE")));
		return latLng;
	}

	/**
	 * getPolyline() must be non-null; LATLNG_ID is taken from the object, so the caller sets point
	 * ids.
	 */
	@Override
	public ContentValues object2Cv(LatLng latLng) {
		ContentValues values = new ContentValues();
		values.put("LATLNG_ID", latLng.getId());
		values.put("LATLNG_NAME", latLng.getName());
		values.put("LATLNG_PROPS", latLng.getProps());
		values.put("LATLNG_COMMENTS", latLng.getComments());
		values.put("LATLNG_TAG", latLng.getTag());
		values.put("LATLNG_STATUS", latLng.getStatus());
		values.put("LATLNG_LATITUDE", latLng.getLatitude());
		values.put("LATLNG_LONGITUDE", latLng.getLongitude());
		values.put("LATLNG_POLYLINE_ID", latLng.getPolyline().getId());
		return values;
	}

	@Override
	protected String tableName() {
		return "LATLNG";
	}

	@Override
	protected String idColumnName() {
		return "LATLNG_ID";
	}

	@Override
	protected String uuidColumnName() {
		return null;
	}

	/**
	 * Points come back ordered by id in a LinkedHashSet, so path order equals id order, and ids
	 * must rise along the line for it to come back in drawn order. An empty result is an empty
	 * set, not null.
	 */
	public Set<LatLng> findLatLansOfPolyline(Polyline polyline) {
		return new LinkedHashSet<LatLng>(query("LATLNG_POLYLINE_ID=?", new String[]{ String.valueOf(polyline.getId()) }, "LATLNG_ID"));
	}

	/**
	 * 删除折线的所有点，返回删除的行数
	 */
	public int deleteOfPolyline(Polyline polyline) {
		// Only LATLNG rows are removed; the POLYLINE row itself is untouched.
		return database.getWritableDatabase().delete(tableName(), "LATLNG_POLYLINE_ID=?", new String[]{ String.valueOf(polyline.getId()) });
	}
}
