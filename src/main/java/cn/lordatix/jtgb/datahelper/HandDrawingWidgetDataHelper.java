/*
 * Converts HandDrawingWidget objects to and from HANDDRAWINGWIDGET rows for the inherited
 * GirandroidDataHelper, and lists the widgets of one hand drawing. A widget's location is stored
 * as a bare id, with -1 meaning none. Reading back yields a Location that carries only that id and
 * none of its other fields. The owning hand drawing is written but not restored on read.
 */
package cn.lordatix.jtgb.datahelper;

import android.content.ContentValues;
import android.database.Cursor;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.data.GirandroidDataHelper;

import gira.domain.Location;
import gira.domain.map.HandDrawingWidget;

import java.util.ArrayList;

/**
 * HANDDRAWINGWIDGET 表，手绘图上的控件；地点只存 id，-1 表示没有。
 */
public class HandDrawingWidgetDataHelper extends GirandroidDataHelper<HandDrawingWidget> {

	public HandDrawingWidgetDataHelper(GirandroidApplication application) {
		super(application);
	}

	@Override
	public HandDrawingWidget cursor2Object(Cursor cursor) {
		HandDrawingWidget widget = new HandDrawingWidget();
		widget.setId(cursor.getLong(cursor.getColumnIndex("HANDDRAWINGWIDGET_ID")));
		widget.setName(cursor.getString(cursor.getColumnIndex("HANDDRAWINGWIDGET_NAME")));
		widget.setProps(cursor.getString(cursor.getColumnIndex("HANDDRAWINGWIDGET_PROPS")));
		widget.setComments(cursor.getString(cursor.getColumnIndex("HANDDRAWINGWIDGET_COMMENTS")));
		widget.setTag(cursor.getString(cursor.getColumnIndex("HANDDRAWINGWIDGET_TAG")));
		widget.setStatus(cursor.getInt(cursor.getColumnIndex("HANDDRAWINGWIDGET_STATUS")));
		widget.setType(cursor.getInt(cursor.getColumnIndex("HANDDRAWINGWIDGET_TYPE")));
		// -1 is the sentinel object2Cv writes for no location; any other value, e.g. 42, becomes a
		// Location whose only field set is id 42.
		long locationId = cursor.getLong(cursor.getColumnIndex("HANDDRAWINGWIDGET_LOCATION_ID"));
		if (locationId != -1) {
			Location location = new Location();
			location.setId(locationId);
			widget.setLocation(location);
		}
		return widget;
	}

	/**
	 * getHanddrawingMap() must be non-null; getLocation() may be null and is then stored as -1.
	 */
	@Override
	public ContentValues object2Cv(HandDrawingWidget widget) {
		ContentValues values = new ContentValues();
		values.put("HANDDRAWINGWIDGET_ID", widget.getId());
		values.put("HANDDRAWINGWIDGET_NAME", widget.getName());
		values.put("HANDDRAWINGWIDGET_PROPS", widget.getProps());
		values.put("HANDDRAWINGWIDGET_COMMENTS", widget.getComments());
		values.put("HANDDRAWINGWIDGET_TAG", widget.getTag());
		values.put("HANDDRAWINGWIDGET_STATUS", widget.getStatus());
		values.put("HANDDRAWINGWIDGET_TYPE", widget.getType());
		values.put("HANDDRAWINGWIDGET_HANDDRAWINGMAP_ID", widget.getHanddrawingMap().getId());
		values.put("HANDDRAWINGWIDGET_LOCATION_ID", widget.getLocation() != null ? widget.getLocation().getId() : -1);
		return values;
	}

	@Override
	protected String tableName() {
		return "HANDDRAWINGWIDGET";
	}

	@Override
	protected String idColumnName() {
		return "HANDDRAWINGWIDGET_ID";
	}

	/**
	 * No uuid column is named for this table.
	 */
	@Override
	protected String uuidColumnName() {
		return null;
	}

	/**
	 * 手绘图的控件，没有时返回 null
	 */
	public HandDrawingWidget[] findByHandDrawingMapId(long handDrawingMapId) {
		// Rows are ordered by widget id; an empty result becomes null rather than an empty array,
		// so callers must check before iterating.
		ArrayList<HandDrawingWidget> list = query("HANDDRAWINGWIDGET_HANDDRAWINGMAP_ID=?", new String[]{ String.valueOf(handDrawingMapId) }, "HANDDRAWINGWIDGET_ID");
		return list.isEmpty() ? null : list.toArray(new HandDrawingWidget[list.size()]);
	}
}
