/*
 * Opens download.db at version 1 and creates the TB_DOWNLOADS table from the statements in
 * SQL.CREATE_TABLES. Table and column names sit in nested package-private classes, so
 * DownloadServiceDaoImpl builds its queries from the same constants as the schema.
 */
package cn.lordatix.jtgb.fm927.service.dao.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadServiceSQLiteHelper extends SQLiteOpenHelper {

	private final static String DB_NAME="download.db";
	/**
	 * Raising this makes onUpgrade run on existing databases, which drops and recreates the table.
	 */
	private final static int    DB_VERSION=1;
	
	public DownloadServiceSQLiteHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : SQL.CREATE_TABLES) {
			db.execSQL(sql);
		}
	}

	/**
	 * Drops the table and rebuilds it from CREATE_TABLES, so every stored download row is lost
	 * when the version rises. A table added to CREATE_TABLES would also have to be dropped here,
	 * or its create statement would fail because the table already exists.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists "+ TABLES.TB_DOWNLOADS);
		for (String sql : SQL.CREATE_TABLES) {
			db.execSQL(sql);
		}
	}
	
	static final class TABLES{
		public static final String TB_DOWNLOADS = "TB_DOWNLOADS";
	}
	
	static final class COLUMNS{
		public static final String CL_UUID = "CL_UUID";
		public static final String CL_URL = "CL_URL";
		public static final String CL_TARGET_FOLDER = "CL_TARGET_FOLDER";
		public static final String CL_TARGET_FILENAME = "CL_TARGET_FILENAME";
		public static final String CL_MIME_TYPE = "CL_MIME_TYPE";
		public static final String CL_STATUS = "CL_STATUS";
		public static final String CL_PROGRESS = "CL_PROGRESS";
		public static final String CL_FILE_NAME = "CL_FILE_NAME";
		public static final String CL_FILE_SIZE = "CL_FILE_SIZE";
		public static final String CL_CACHED_SIZE = "CL_CACHED_SIZE";
		public static final String CL_NEEDVERIFY = "CL_NEEDVERIFY";
		public static final String CL_TOREPLACE = "CL_TOREPLACE";
		public static final String CL_HTTPMETHOD = "CL_HTTPMETHOD";
		public static final String CL_CONTENT = "CL_CONTENT";
		public static final String CL_ERROR_CODE = "CL_ERROR_CODE";
	}
	
	
	/**
	 * onCreate and onUpgrade run each statement in array order.
	 */
	static final class SQL{
		public static final String[] CREATE_TABLES={
			"create table "+ TABLES.TB_DOWNLOADS +"("
				+ COLUMNS.CL_UUID +" text PRIMARY KEY,"
				+ COLUMNS.CL_URL +" text,"
				+ COLUMNS.CL_TARGET_FOLDER +" text,"
				+ COLUMNS.CL_TARGET_FILENAME +" text,"
				+ COLUMNS.CL_MIME_TYPE +" text,"
				+ COLUMNS.CL_STATUS +" integer,"
				+ COLUMNS.CL_PROGRESS +" integer,"
				+ COLUMNS.CL_FILE_NAME +" text,"
				+ COLUMNS.CL_FILE_SIZE +" integer,"
				+ COLUMNS.CL_CACHED_SIZE +" integer,"
				+ COLUMNS.CL_NEEDVERIFY +" integer,"
				+ COLUMNS.CL_TOREPLACE +" integer,"
				+ COLUMNS.CL_HTTPMETHOD +" integer,"
				+ COLUMNS.CL_CONTENT +" text,"
				+ COLUMNS.CL_ERROR_CODE +" integer"
			+")"
		};
	}
	
}
