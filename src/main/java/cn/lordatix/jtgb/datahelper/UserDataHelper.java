/*
 * Maps User objects to and from the USER table, which unlike the track tables names USER_ID as its
 * id column and no uuid column. cursor2Object and object2Cv use the same six columns, and
 * findByUserStatus picks a single user of a given status.
 */
package cn.lordatix.jtgb.datahelper;

import android.content.ContentValues;
import android.database.Cursor;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.data.GirandroidDataHelper;

import gira.domain.User;

import java.util.ArrayList;

/**
 * USER 表；状态 2 为活跃用户，-2 为不活跃。
 */
public class UserDataHelper extends GirandroidDataHelper<User> {

	public UserDataHelper(GirandroidApplication application) {
		super(application);
	}

	@Override
	public User cursor2Object(Cursor cursor) {
		User user = new User();
		user.setId(cursor.getLong(cursor.getColumnIndex("USER_ID")));
		user.setName(cursor.getString(cursor.getColumnIndex("USER_NAME")));
		user.setProps(cursor.getString(cursor.getColumnIndex("USER_PROPS")));
		user.setComments(cursor.getString(cursor.getColumnIndex("USER_COMMENTS")));
		user.setTag(cursor.getString(cursor.getColumnIndex("USER_TAG")));
		user.setStatus(cursor.getInt(cursor.getColumnIndex("USER_STATUS")));
		return user;
	}

	@Override
	public ContentValues object2Cv(User user) {
		ContentValues values = new ContentValues();
		values.put("USER_ID", user.getId());
		values.put("USER_NAME", user.getName());
		values.put("USER_PROPS", user.getProps());
		values.put("USER_COMMENTS", user.getComments());
		values.put("USER_TAG", user.getTag());
		values.put("USER_STATUS", user.getStatus());
		return values;
	}

	@Override
	protected String tableName() {
		return "USER";
	}

	@Override
	protected String idColumnName() {
		return "USER_ID";
	}

	@Override
	protected String uuidColumnName() {
		return null;
	}

	/**
	 * 第一个该状态的用户，没有时返回 null
	 */
	public User findByUserStatus(int status) {
		// Ordered by USER_ID, ascending as SQL does by default, so when several users share the
		// status the one with the lowest id wins; for example, findByUserStatus(2) gives the
		// active user with the smallest id.
		ArrayList<User> users = query("USER_STATUS=?", new String[]{ String.valueOf(status) }, "USER_ID");
		return users.isEmpty() ? null : users.get(0);
	}
}
