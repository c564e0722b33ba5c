/*
 * Converts FavoriteItem objects to and from FAVORITEITEM rows in favorite.db, keying rows by uuid
 * instead of a numeric id column. It also provides lookups of all favorites, of the favorites of
 * one class, and of the favorite of one object.
 */
package cn.lordatix.jtgb.datahelper;

import android.content.ContentValues;
import android.database.Cursor;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.data.GirandroidDataHelper;

import gira.domain.FavoriteItem;

import java.util.ArrayList;

/**
 * favorite.db 的 FAVORITEITEM 表，以 uuid 为键；新收藏的 id 为 0，直到服务器返回。
 */
public class FavoriteItemDataHelper extends GirandroidDataHelper<FavoriteItem> {

	public FavoriteItemDataHelper(GirandroidApplication application) {
		// The superclass constructor runs first; the line below then replaces its database, so
		// every query here goes to favorite.db.
		super(application);
		// 收藏在单独的 favorite.db 中
		this.database = application.getFavoriteDatabase();
	}

	@Override
	public FavoriteItem cursor2Object(Cursor cursor) {
		FavoriteItem favoriteItem = new FavoriteItem();
		favoriteItem.setUuid(cursor.getString(cursor.getColumnIndex("FAVORITEITEM_UUID")));
		favoriteItem.setId(cursor.getLong(cursor.getColumnIndex("FAVORITEITEM_ID")));
		favoriteItem.setName(cursor.getString(cursor.getColumnIndex("FAVORITEITEM_NAME")));
		favoriteItem.set_class(cursor.getString(cursor.getColumnIndex("FAVORITEITEM_CLASS")));
		favoriteItem.setItemId(cursor.getLong(cursor.getColumnIndex("FAVORITEITEM_ITEM_ID")));
		favoriteItem.setClientStatus(cursor.getInt(cursor.getColumnIndex("FAVORITEITEM_CLIENT_STATUS")));
		return favoriteItem;
	}

	@Override
	public ContentValues object2Cv(FavoriteItem favoriteItem) {
		ContentValues values = new ContentValues();
		values.put("FAVORITEITEM_UUID", favoriteItem.getUuid());
		values.put("FAVORITEITEM_ID", favoriteItem.getId());
		values.put("FAVORITEITEM_NAME", favoriteItem.getName());
		values.put("FAVORITEITEM_CLASS", favoriteItem.get_class());
		values.put("FAVORITEITEM_ITEM_ID", favoriteItem.getItemId());
		values.put("FAVORITEITEM_CLIENT_STATUS", favoriteItem.getClientStatus());
		return values;
	}

	@Override
	protected String tableName() {
		return "FAVORITEITEM";
	}

	@Override
	protected String idColumnName() {
		// There is no numeric id column; uuidColumnName supplies the key instead.
		return null;
	}

	@Override
	protected String uuidColumnName() {
		return "FAVORITEITEM_UUID";
	}

	public ArrayList<FavoriteItem> findAll() {
		// Sorting by rowid lists favorites in SQLite row id order.
		return query(null, null, "rowid");
	}

	public ArrayList<FavoriteItem> findByItemClass(String itemClass) {
		// itemClass must match the stored class string exactly.
		return query("FAVORITEITEM_CLASS=?", new String[]{ itemClass }, "rowid");
	}

	/**
	 * 某对象的收藏，没有时返回 null
	 */
	public FavoriteItem findByItemClassAndItemId(String itemClass, long itemId) {
		// No sort order is given, so when several rows match, SQLite decides which one comes first
		// and is returned.
		ArrayList<FavoriteItem> list = query("FAVORITEITEM_CLASS=? AND FAVORITEITEM_ITEM_ID=?", new String[]{ itemClass, String.valueOf(itemId) }, null);
		return list.isEmpty() ? null : list.get(0);
	}
}
