/*
 * Converts between HandDrawingMap objects and HANDDRAWINGMAP rows for the inherited
 * GirandroidDataHelper, and adds a lookup by owning map. cursor2Object and object2Cv are the two
 * directions of the mapping, and tableName and idColumnName tell the base class where the rows
 * live. The map link is written through HANDDRAWINGMAP_MAP_ID but never read back, so a loaded
 * object has no map until the caller attaches one.
 */
package cn.lordatix.jtgb.datahelper;

import android.content.ContentValues;
import android.database.Cursor;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.data.GirandroidDataHelper;

import gira.domain.map.HandDrawingMap;

import java.util.ArrayList;

/**
 * HANDDRAWINGMAP 表，地图的手绘图。
 */
public class HandDrawingMapDataHelper extends GirandroidDataHelper<HandDrawingMap> {

	public HandDrawingMapDataHelper(GirandroidApplication application) {
		super(application);
	}

	/**
	 * Reads each column by name, so the cursor must carry all nine named columns;
	 * HANDDRAWINGMAP_MAP_ID is not among them.
	 */
	@Override
	public HandDrawingMap cursor2Object(Cursor cursor) {
		HandDrawingMap handDrawingMap = new HandDrawingMap();
		handDrawingMap.setId(cursor.getLong(cursor.getColumnIndex("HANDDRAWINGMAP_ID")));
		handDrawingMap.setName(cursor.getString(cursor.getColumnIndex("HANDDRAWINGMAP_NAME")));
		handDrawingMap.setProps(cursor.getString(cursor.getColumnIndex("HANDDRAWINGMAP_PROPS")));
		handDrawingMap.setComments(cursor.getString(cursor.getColumnIndex("HANDDRAWINGMAP_COMMENTS")));
		handDrawingMap.setTag(cursor.getString(cursor.getColumnIndex("HANDDRAWINGMAP_TAG")));
		handDrawingMap.setStatus(cursor.getInt(cursor.getColumnIndex("HANDDRAWINGMAP_STATUS")));
		handDrawingMap.setType(cursor.getInt(cursor.getColumnIndex("HANDDRAWINGMAP_TYPE")));
		handDrawingMap.setImage(cursor.getString(cursor.getColumnIndex("HANDDRAWINGMAP_IMAGE")));
		handDrawingMap.setPath(cursor.getString(cursor.getColumnIndex("HANDDRAWINGMAP_PATH")));
		return handDrawingMap;
	}

	/**
	 * getMap() must be non-null, since its id fills HANDDRAWINGMAP_MAP_ID; the object's own id is
	 * written explicitly rather than left to the database.
	 */
	@Override
	public ContentValues object2Cv(HandDrawingMap handDrawingMap) {
		ContentValues values = new ContentValues();
		values.put("HANDDRAWINGMAP_ID", handDrawingMap.getId());
		values.put("HANDDRAWINGMAP_NAME", handDrawingMap.getName());
		values.put("HANDDRAWINGMAP_PROPS", handDrawingMap.getProps());
		values.put("HANDDRAWINGMAP_COMMENTS", handDrawingMap.getComments());
		values.put("HANDDRAWINGMAP_TAG", handDrawingMap.getTag());
		values.put("HANDDRAWINGMAP_STATUS", handDrawingMap.getStatus());
		values.put("HANDDRAWINGMAP_TYPE", handDrawingMap.getType());
		values.put("HANDDRAWINGMAP_IMAGE", handDrawingMap.getImage());
		values.put("HANDDRAWINGMAP_PATH", handDrawingMap.getPath());
		values.put("HANDDRAWINGMAP_MAP_ID", handDrawingMap.getMap().getId());
		return values;
	}

	@Override
	protected String tableName() {
		return "HANDDRAWINGMAP";
	}

	@Override
	protected String idColumnName() {
		return "HANDDRAWINGMAP_ID";
	}

	/**
	 * No uuid column is named for this table.
	 */
	@Override
	protected String uuidColumnName() {
		return null;
	}

	/**
	 * 地图的手绘图，没有时返回 null
	 */
	public HandDrawingMap findMapId(long mapId) {
		// Rows are ordered by id, so when a map has several hand drawings the one with the
		// smallest id is returned.
		ArrayList<HandDrawingMap> list = query("HANDDRAWINGMAP_MAP_ID=?", new String[]{ String.valueOf(mapId) }, "HANDDRAWINGMAP_ID");
		return list.isEmpty() ? null : list.get(0);
	}
}
