/*
 * Maps Map objects to MAP rows for the inherited GirandroidDataHelper, and finds maps by client
 * status or by the locations on them. Both finders expand a Java array into an SQL IN list of
 * placeholders, which MediaFileDataHelper also reuses. Both return null instead of an empty array.
 */
package cn.lordatix.jtgb.datahelper;

import android.content.ContentValues;
import android.database.Cursor;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.data.GirandroidDataHelper;

import gira.domain.map.Map;

import java.util.ArrayList;

/**
 * MAP 表；地点经 LOCATION_MAP_ID 属于地图。
 */
public class MapDataHelper extends GirandroidDataHelper<Map> {

	public MapDataHelper(GirandroidApplication application) {
		super(application);
	}

	@Override
	public Map cursor2Object(Cursor cursor) {
		Map map = new Map();
		map.setId(cursor.getLong(cursor.getColumnIndex("MAP_ID")));
		map.setName(cursor.getString(cursor.getColumnIndex("MAP_NAME")));
		map.setProps(cursor.getString(cursor.getColumnIndex("MAP_PROPS")));
		map.setComments(cursor.getString(cursor.getColumnIndex("MAP_COMMENTS")));
		map.setTag(cursor.getString(cursor.getColumnIndex("MAP_TAG")));
		map.setStatus(cursor.getInt(cursor.getColumnIndex("MAP_STATUS")));
		map.setClientStatus(cursor.getInt(cursor.getColumnIndex("MAP_CLIENT_STATUS")));
		return map;
	}

	@Override
	public ContentValues object2Cv(Map map) {
		ContentValues values = new ContentValues();
		values.put("MAP_ID", map.getId());
		values.put("MAP_NAME", map.getName());
		values.put("MAP_PROPS", map.getProps());
		values.put("MAP_COMMENTS", map.getComments());
		values.put("MAP_TAG", map.getTag());
		values.put("MAP_STATUS", map.getStatus());
		values.put("MAP_CLIENT_STATUS", map.getClientStatus());
		return values;
	}

	@Override
	protected String tableName() {
		return "MAP";
	}

	@Override
	protected String idColumnName() {
		return "MAP_ID";
	}

	@Override
	protected String uuidColumnName() {
		return null;
	}

	/**
	 * 客户端状态为其中之一的地图，没有时返回 null
	 */
	public Map[] findByClientStatus(int[] clientStatus) {
		String[] args = new String[clientStatus.length];
		// Each status becomes its own bound argument; e.g. {1, 3} gives the args "1" and "3" and
		// the clause MAP_CLIENT_STATUS in (?,?).
		for (int i = 0; i < args.length; i++) args[i] = String.valueOf(clientStatus[i]);
		return toArray(query("MAP_CLIENT_STATUS in (" + placeholders(args.length) + ")", args, "MAP_ID"));
	}

	/**
	 * 这些地点所在的地图，没有时返回 null
	 */
	public Map[] findByLocactionIds(long[] locationIds) {
		String[] args = new String[locationIds.length];
		for (int i = 0; i < args.length; i++) args[i] = String.valueOf(locationIds[i]);
		// Locations are resolved to maps through LOCATION_MAP_ID, and several locations on one map
		// still yield that map once, since IN matches each MAP row once.
		return toArray(query("MAP_ID in (select LOCATION_MAP_ID from LOCATION where LOCATION_ID in (" + placeholders(args.length) + "))", args, "MAP_ID"));
	}

	/**
	 * Builds count comma-separated question marks: 3 gives "?,?,?" and 0 gives an empty string.
	 * The count must equal the number of bound arguments.
	 */
	static String placeholders(int count) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < count; i++) sb.append(i > 0 ? ",?" : "?");
		return sb.toString();
	}

	private static Map[] toArray(ArrayList<Map> maps) {
		return maps.isEmpty() ? null : maps.toArray(new Map[maps.size()]);
	}
}
