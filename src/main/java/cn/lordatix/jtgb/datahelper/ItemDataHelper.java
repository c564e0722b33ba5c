/*
 * Maps Item objects to ITEM rows for the inherited GirandroidDataHelper and runs the item queries
 * by day, by start time and by reminder time. Links between items and locations are kept in
 * ITEMS_LOCATIONS and replaced wholesale by bindLocationsOfItem. The day link is written through
 * ITEM_DAY_ID, but cursor2Object reads neither it nor ITEM_STARTTIME, which the queries filter and
 * sort on.
 */
package cn.lordatix.jtgb.datahelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.data.GirandroidDataHelper;

import gira.domain.Day;
import gira.domain.Item;
import gira.domain.Location;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * ITEM 表；项目与地点的关联在 ITEMS_LOCATIONS 表。
 */
public class ItemDataHelper extends GirandroidDataHelper<Item> {

	public ItemDataHelper(GirandroidApplication application) {
		super(application);
	}

	@Override
	public Item cursor2Object(Cursor cursor) {
		Item item = new Item();
		item.setId(cursor.getLong(cursor.getColumnIndex("ITEM_ID")));
		item.setName(cursor.getString(cursor.getColumnIndex("ITEM_NAME")));
		item.setProps(cursor.getString(cursor.getColumnIndex("ITEM_PROPS")));
		item.setComments(cursor.getString(cursor.getColumnIndex("ITEM_COMMENTS")));
		item.setType(cursor.getInt(cursor.getColumnIndex("ITEM_TYPE")));
		item.setTag(cursor.getString(cursor.getColumnIndex("ITEM_TAG")));
		item.setStatus(cursor.getInt(cursor.getColumnIndex("ITEM_STATUS")));
		item.setUpdateTimeMillis(cursor.getLong(cursor.getColumnIndex("ITEM_UPDATE_TIMESTAMP")));
		return item;
	}

	@Override
	public ContentValues object2Cv(Item item) {
		ContentValues values = new ContentValues();
		values.put("ITEM_ID", item.getId());
		values.put("ITEM_NAME", item.getName());
		values.put("ITEM_PROPS", item.getProps());
		values.put("ITEM_COMMENTS", item.getComments());
		values.put("ITEM_TYPE", item.getType());
		values.put("ITEM_TAG", item.getTag());
		values.put("ITEM_STATUS", item.getStatus());
		values.put("ITEM_UPDATE_TIMESTAMP", item.getUpdateTimeMillis());
		// With no day, the ITEM_DAY_ID key is left out entirely, so this object sets nothing in
		// that column.
		if (item.getDay() != null) values.put("ITEM_DAY_ID", item.getDay().getId());
		return values;
	}

	@Override
	protected String tableName() {
		return "ITEM";
	}

	@Override
	protected String idColumnName() {
		return "ITEM_ID";
	}

	@Override
	protected String uuidColumnName() {
		return null;
	}

	/**
	 * 用 locations 替换该项目关联的地点；locations 为 null 时只清除关联
	 */
	public void bindLocationsOfItem(Item item, Set<Location> locations) {
		SQLiteDatabase db = database.getWritableDatabase();
		// Deleting first makes the call a full replacement; without it, old links would remain and
		// repeated binds would duplicate pairs.
		db.delete("ITEMS_LOCATIONS", "ITEM_ID=?", new String[]{ String.valueOf(item.getId()) });
		if (locations != null) {
			for (Location location : locations) {
				ContentValues values = new ContentValues();
				values.put("ITEM_ID", item.getId());
				values.put("LOCATION_ID", location.getId());
				db.insert("ITEMS_LOCATIONS", null, values);
			}
		}
	}

	/**
	 * 某天的项目，按开始时间排序；没有时为空集合
	 */
	public Set<Item> findItemsOfDay(Day day) {
		// The result is never null, and ITEM_ID breaks ties between items with the same start
		// time.
		return new LinkedHashSet<Item>(query("ITEM_DAY_ID=?", new String[]{ String.valueOf(day.getId()) }, "ITEM_STARTTIME, ITEM_ID"));
	}

	/**
	 * 开始时间晚于 date 的项目，没有时返回 null
	 */
	public Set<Item> findItemsLaterThanDate(Date date) {
		ArrayList<Item> items = query("ITEM_STARTTIME>?", new String[]{ String.valueOf(date.getTime()) }, "ITEM_STARTTIME, ITEM_ID");
		return items.isEmpty() ? null : new LinkedHashSet<Item>(items);
	}

	/**
	 * 提醒时刻（开始时间减去提醒分钟数）晚于 date 的最早一项，没有时返回 null
	 */
	public Item findNextRemindItemLaterThanDate(Date date) {
		// The CAST is needed because the left side is an expression with no column affinity, so
		// SQLite would compare a number against the text parameter, and a number never counts as
		// greater than text. Example: a start of 36,000,000 ms with 15 reminder minutes gives
		// 36,000,000 - 900,000 = 35,100,000, so for a date of 35,000,000 the item qualifies.
		// Sorting by the reminder moment puts the soonest reminder first.
		ArrayList<Item> items = query("ITEM_REMIND_MINUTES>0 AND ITEM_STARTTIME-ITEM_REMIND_MINUTES*60000>CAST(? AS INTEGER)",
				new String[]{ String.valueOf(date.getTime()) }, "ITEM_STARTTIME-ITEM_REMIND_MINUTES*60000");
		return items.isEmpty() ? null : items.get(0);
	}
}
