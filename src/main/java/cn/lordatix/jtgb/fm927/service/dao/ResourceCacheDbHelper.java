/*
 * Wraps a private SQLiteOpenHelper subclass so the CACHES schema and its table and column names
 * sit in one place, and exposes readable and writable databases through IDbHelper. The database
 * name, cursor factory and version come from the caller. When the database is first created, the
 * table is built from CREATE_CACHE.
 */
package cn.lordatix.jtgb.fm927.service.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ResourceCacheDbHelper implements IDbHelper {
	
	/**
	 * TAG has no unique constraint, so keeping one row per tag relies on
	 * ResourceCacheDao.createCacheRecord looking the tag up before inserting.
	 */
	private static final String CREATE_CACHE = "CREATE TABLE " 
			+ TABLES.CACHES 
			+ "(" + COLUMNS.ID + " INTEGER PRIMARY KEY,"
			+ COLUMNS.URL + " TEXT,"
			+ COLUMNS.TAG + " TEXT,"
			+ COLUMNS.PATH + " TEXT,"
			+ COLUMNS.DOWNLOAD_ID + " TEXT,"
			+ COLUMNS.STATUS + " INTEGER)";
			
	private class InnerSQLiteHelper extends SQLiteOpenHelper
	{
		public InnerSQLiteHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_CACHE);
		}

		/**
		 * An empty upgrade keeps existing rows, and it also keeps the old schema when the version
		 * rises.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}
	}
	
	private InnerSQLiteHelper mSQLiteHelper;
	
	public ResourceCacheDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)	{
		mSQLiteHelper = new InnerSQLiteHelper(context, name, factory, version);
	}
	
	@Override
	public SQLiteDatabase getWritableDatabase() {
		return mSQLiteHelper.getWritableDatabase();	
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		return mSQLiteHelper.getReadableDatabase();
	}

	public void close() {
		mSQLiteHelper.close();
	}

	public static final class TABLES{
		public static final String CACHES = "CACHES";
	}
	
	public static final class COLUMNS{
		public static final String ID = "ID";
		public static final String URL = "URL";
		public static final String TAG = "TAG";
		public static final String PATH = "PATH";
		public static final String DOWNLOAD_ID = "DOWNLOAD_ID";
		public static final String STATUS = "STATUS";
	}

}
