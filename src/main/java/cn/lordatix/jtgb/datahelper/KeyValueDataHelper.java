/*
 * Reads string values by key from the KEYVALUE table, directly through the application database.
 */
package cn.lordatix.jtgb.datahelper;

import android.database.Cursor;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.GirandroidDatabase;

/**
 * gira.db 的 KEYVALUE 表，键值对。
 */
public class KeyValueDataHelper {
	private GirandroidDatabase database;

	public KeyValueDataHelper(GirandroidApplication application) {
		this.database = application.getDatabase();
	}

	/**
	 * 键对应的值，没有该键时返回 null
	 */
	public String getValueOfKey(String key) {
		Cursor cursor = database.getReadableDatabase().query("KEYVALUE", new String[]{ "KEYVALUE_VALUE" }, "KEYVALUE_KEY=?", new String[]{ key }, null, null, null);
		try {
			// Column 0 is KEYVALUE_VALUE, the only projected column; if several rows share the
			// key, the first one the cursor yields wins, and finally closes the cursor even when
			// reading throws.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
