/*
 * Maps Polyline objects to POLYLINE rows for the inherited GirandroidDataHelper, and reads or
 * deletes all polylines of one map. The map link is written through POLYLINE_MAP_ID but not read
 * back. The points of a polyline are stored separately by LatLngDataHelper.
 */
package cn.lordatix.jtgb.datahelper;

import android.content.ContentValues;
import android.database.Cursor;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.data.GirandroidDataHelper;

import gira.domain.map.Map;
import gira.domain.map.Polyline;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * POLYLINE 表，地图上的折线。
 */
public class PolylineDataHelper extends GirandroidDataHelper<Polyline> {

	public PolylineDataHelper(GirandroidApplication application) {
		super(application);
	}

	@Override
	public Polyline cursor2Object(Cursor cursor) {
		Polyline polyline = new Polyline();
		polyline.setId(cursor.getLong(cursor.getColumnIndex("POLYLINE_ID")));
		polyline.setName(cursor.getString(cursor.getColumnIndex("POLYLINE_NAME")));
		polyline.setProps(cursor.getString(cursor.getColumnIndex("POLYLINE_PROPS")));
		polyline.setComments(cursor.getString(cursor.getColumnIndex("POLYLINE_COMMENTS")));
		polyline.setTag(cursor.getString(cursor.getColumnIndex("POLYLINE_TAG")));
		polyline.setStatus(cursor.getInt(cursor.getColumnIndex("POLYLINE_STATUS")));
		return polyline;
	}

	/**
	 * getMap() must be non-null, as its id fills POLYLINE_MAP_ID.
	 */
	@Override
	public ContentValues object2Cv(Polyline polyline) {
		ContentValues values = new ContentValues();
		values.put("POLYLINE_ID", polyline.getId());
		values.put("POLYLINE_NAME", polyline.getName());
		values.put("POLYLINE_PROPS", polyline.getProps());
		values.put("POLYLINE_COMMENTS", polyline.getComments());
		values.put("POLYLINE_TAG", polyline.getTag());
		values.put("POLYLINE_STATUS", polyline.getStatus());
		values.put("POLYLINE_MAP_ID", polyline.getMap().getId());
		return values;
	}

	@Override
	protected String tableName() {
		return "POLYLINE";
	}

	@Override
	protected String idColumnName() {
		return "POLYLINE_ID";
	}

	@Override
	protected String uuidColumnName() {
		return null;
	}

	/**
	 * Results are ordered by polyline id; an empty result is an empty set, not null.
	 */
	public Set<Polyline> findPolylinesOfMap(Map map) {
		return new LinkedHashSet<Polyline>(query("POLYLINE_MAP_ID=?", new String[]{ String.valueOf(map.getId()) }, "POLYLINE_ID"));
	}

	/**
	 * 删除地图的所有折线，返回删除的行数
	 */
	public int deleteOfMap(Map map) {
		// Only POLYLINE rows are removed; their LATLNG points stay unless
		// LatLngDataHelper.deleteOfPolyline is called for each polyline, which needs the polyline
		// ids, so read them before this delete.
		return database.getWritableDatabase().delete(tableName(), "POLYLINE_MAP_ID=?", new String[]{ String.valueOf(map.getId()) });
	}
}
