package cn.lordatix.jtgb;

import android.content.Context;

import cn.lordatix.jtgb.data.GiraDatabaseHelper;

/**
 * 应用的数据库(gira.db 或 favorite.db)。文件由 GirandroidApplication 从 assets 复制而来，
 * 其 user_version 与 GiraDatabaseHelper 的版本相同，所以打开时不会再建表。
 */
public class GirandroidDatabase extends GiraDatabaseHelper {

	public GirandroidDatabase(Context context, String name) {
		super(context, name);
	}
}
