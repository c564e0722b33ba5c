/*
 * Stores Download objects in the TB_DOWNLOADS table, one row per uuid, using any SQLiteOpenHelper
 * passed in. Each method gets its own database from the helper and closes it, and any cursor, in a
 * finally block, so no handle is held between calls. Exceptions are caught and printed rather than
 * thrown, so failure shows up as a result value: -1 from writes, 0 from the count, and null or a
 * partial result from lookups. findByKey and findAll map columns to Download fields the same way,
 * and insert and update write those fields back.
 */
package cn.lordatix.jtgb.fm927.service.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.lordatix.jtgb.fm927.domain.Download;
import cn.lordatix.jtgb.fm927.service.dao.IDownloadServiceDao;
import cn.lordatix.jtgb.fm927.service.dao.impl.DownloadServiceSQLiteHelper.COLUMNS;
import cn.lordatix.jtgb.fm927.service.dao.impl.DownloadServiceSQLiteHelper.TABLES;

import java.util.ArrayList;
import java.util.List;

public class DownloadServiceDaoImpl implements IDownloadServiceDao {

	public static final String TAG = "DownloadServiceDaoImpl";
	
	/**
	 * Must open a database holding TB_DOWNLOADS with the columns named in
	 * DownloadServiceSQLiteHelper; every method asks it for a new handle because each one closes
	 * the handle it used.
	 */
	public SQLiteOpenHelper dbhelper;
	
	public DownloadServiceDaoImpl(SQLiteOpenHelper sqliteOpenHelper){
		this.dbhelper = sqliteOpenHelper;
	}
	
	
	/**
	 * key.toString() is bound as the uuid, so a null key throws inside the try and yields null;
	 * only the first row is read, and uuid is the primary key, so at most one can match.
	 */
	@Override
	public Download findByKey(Object key){
		SQLiteDatabase db = null;
		Cursor cursor = null;
		Download vo = null;
		try{
			db = this.dbhelper.getReadableDatabase();
			cursor = db.rawQuery("select * from "+ TABLES.TB_DOWNLOADS +" where "+ COLUMNS.CL_UUID +"=?", new String[]{key.toString()});
			if(cursor != null && cursor.moveToFirst()){
				vo = new Download(cursor.getString(cursor.getColumnIndex(COLUMNS.CL_URL)));
				vo.setUuid(cursor.getString(cursor.getColumnIndex(COLUMNS.CL_UUID)));
				vo.setTargetfolder(cursor.getString(cursor.getColumnIndex(COLUMNS.CL_TARGET_FOLDER)));
				vo.setTargetfilename(cursor.getString(cursor.getColumnIndex(COLUMNS.CL_TARGET_FILENAME)));
				vo.setMimeType(cursor.getString(cursor.getColumnIndex(COLUMNS.CL_MIME_TYPE)));
				vo.setFileName(cursor.getString(cursor.getColumnIndex(COLUMNS.CL_FILE_NAME)));
				vo.setFileSize(cursor.getLong(cursor.getColumnIndex(COLUMNS.CL_FILE_SIZE)));
				vo.setCachedSize(cursor.getLong(cursor.getColumnIndex(COLUMNS.CL_CACHED_SIZE)));
				vo.setStatus(cursor.getInt(cursor.getColumnIndex(COLUMNS.CL_STATUS)));
				vo.setProgress(cursor.getInt(cursor.getColumnIndex(COLUMNS.CL_PROGRESS)));
				vo.setErrorCode(cursor.getInt(cursor.getColumnIndex(COLUMNS.CL_ERROR_CODE)));
				// These flags are stored as integers; any non-zero value reads back as true,
				// matching the 1 or 0 that insert writes.
				vo.setNeedVerify(cursor.getInt(cursor.getColumnIndex(COLUMNS.CL_NEEDVERIFY))!=0?true:false);
				vo.setToReplace(cursor.getInt(cursor.getColumnIndex(COLUMNS.CL_TOREPLACE))!=0?true:false);
				vo.setHttpMethod(cursor.getInt(cursor.getColumnIndex(COLUMNS.CL_HTTPMETHOD)));
				vo.setContent(cursor.getString(cursor.getColumnIndex(COLUMNS.CL_CONTENT)));
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		return vo;
	}


	/**
	 * Writes every field, including uuid, the primary key. SQLiteDatabase.insert returns -1
	 * instead of throwing on a duplicate uuid, so -1 means either a duplicate or a caught
	 * exception; otherwise the new rowid is returned.
	 */
	@Override
	public long insert(Download vo) {
		SQLiteDatabase db = null;
		long id = -1L;
		try{
			db = this.dbhelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(COLUMNS.CL_URL, vo.getUrl());
			values.put(COLUMNS.CL_UUID, vo.getUuid());
			values.put(COLUMNS.CL_TARGET_FOLDER, vo.getTargetfolder());
			values.put(COLUMNS.CL_TARGET_FILENAME, vo.getTargetfilename());
			values.put(COLUMNS.CL_MIME_TYPE, vo.getMimeType());
			values.put(COLUMNS.CL_FILE_NAME, vo.getFileName());
			values.put(COLUMNS.CL_FILE_SIZE, vo.getFileSize());
			values.put(COLUMNS.CL_CACHED_SIZE, vo.getCachedSize());
			values.put(COLUMNS.CL_STATUS, vo.getStatus());
			values.put(COLUMNS.CL_PROGRESS, vo.getProgress());
			values.put(COLUMNS.CL_ERROR_CODE, vo.getErrorCode());
			values.put(COLUMNS.CL_NEEDVERIFY, vo.isNeedVerify()?1:0);
			values.put(COLUMNS.CL_TOREPLACE, vo.isToReplace()?1:0);
			values.put(COLUMNS.CL_HTTPMETHOD, vo.getHttpMethod());
			values.put(COLUMNS.CL_CONTENT, vo.getContent());
			id = db.insert(TABLES.TB_DOWNLOADS, null, values);
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(db != null){
				db.close();
			}
		}
		return id;
	}

	/**
	 * Matches by uuid and rewrites all other columns, never the uuid itself; returns the number of
	 * rows updated, 0 when no row has that uuid, or -1 on an exception.
	 */
	@Override
	public long update(Download vo) {
		SQLiteDatabase db = null;
		long id = -1L;
		try{
			db = this.dbhelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(COLUMNS.CL_URL, vo.getUrl());
			values.put(COLUMNS.CL_TARGET_FOLDER, vo.getTargetfolder());
			values.put(COLUMNS.CL_TARGET_FILENAME, vo.getTargetfilename());
			values.put(COLUMNS.CL_MIME_TYPE, vo.getMimeType());
			values.put(COLUMNS.CL_FILE_NAME, vo.getFileName());
			values.put(COLUMNS.CL_FILE_SIZE, vo.getFileSize());
			values.put(COLUMNS.CL_CACHED_SIZE, vo.getCachedSize());
			values.put(COLUMNS.CL_STATUS, vo.getStatus());
			values.put(COLUMNS.CL_PROGRESS, vo.getProgress());
			values.put(COLUMNS.CL_ERROR_CODE, vo.getErrorCode());
			values.put(COLUMNS.CL_NEEDVERIFY, vo.isNeedVerify()?1:0);
			values.put(COLUMNS.CL_TOREPLACE, vo.isToReplace()?1:0);
			values.put(COLUMNS.CL_HTTPMETHOD, vo.getHttpMethod());
			values.put(COLUMNS.CL_CONTENT, vo.getContent());
			id = db.update(TABLES.TB_DOWNLOADS, values, COLUMNS.CL_UUID +" = ?", new String[]{vo.getUuid()});
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(db != null){
				db.close();
			}
		}
		return id;
	}

	/**
	 * Delegates to the uuid overload, so the result is the deleted row count.
	 */
	@Override
	public long remove(Download vo) {
		return remove(vo.getUuid());
	}
	
	/**
	 * Builds one delete with a placeholder per item and binds the uuids; for example, three
	 * downloads give "in(?,?,?)" once the trailing comma is dropped. Null or empty input returns
	 * -1 without opening the database; success returns 1, not the row count, because execSQL
	 * reports none.
	 */
	@Override
	public long remove(List<Download> voes){
		long id = -1L;
		if(voes != null && !voes.isEmpty()){
			StringBuffer sb = new StringBuffer();
			List<Object> args = new ArrayList<Object>();
			sb.append("delete from ").append(TABLES.TB_DOWNLOADS);
			sb.append(" where ").append(COLUMNS.CL_UUID).append(" in(");
			for (Download download : voes) {
				sb.append("?").append(",");
				args.add(download.getUuid());
			}
			sb.deleteCharAt(sb.length()-1);
			sb.append(")");
			SQLiteDatabase db = null;
			try{
				db = this.dbhelper.getWritableDatabase();
				db.execSQL(sb.toString(), args.toArray());
				id = 1L;
			}catch(Exception ex){
				ex.printStackTrace();
			}finally{
				if(db != null){
					db.close();
				}
			}
		}
		return id;
	}

	/**
	 * Returns the number of deleted rows, 0 if the uuid is absent, or -1 if opening or deleting
	 * threw.
	 */
	@Override
	public long remove(String id) {
		SQLiteDatabase db = null;
		long r = -1L;
		try{
			db = this.dbhelper.getWritableDatabase();
			r = db.delete(TABLES.TB_DOWNLOADS, COLUMNS.CL_UUID + " = ?", new String[]{id});
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(db != null){
				db.close();
			}
		}
		return r;
	}

	/**
	 * An empty table gives an empty list; an exception before the list exists gives null, and one
	 * thrown during the loop gives the rows read so far.
	 */
	@Override
	public List<Download> findAll() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<Download> vos = null;
		try{
			db = this.dbhelper.getReadableDatabase();
			cursor = db.rawQuery("select * from "+ TABLES.TB_DOWNLOADS, null);
			if(cursor != null){
				vos = new ArrayList<Download>();
				while(cursor.moveToNext()){
					Download vo = new Download(cursor.getString(cursor.getColumnIndex(COLUMNS.CL_URL)));
					vo.setUuid(cursor.getString(cursor.getColumnIndex(COLUMNS.CL_UUID)));
					vo.setTargetfolder(cursor.getString(cursor.getColumnIndex(COLUMNS.CL_TARGET_FOLDER)));
					vo.setTargetfilename(cursor.getString(cursor.getColumnIndex(COLUMNS.CL_TARGET_FILENAME)));
					vo.setMimeType(cursor.getString(cursor.getColumnIndex(COLUMNS.CL_MIME_TYPE)));
					vo.setFileName(cursor.getString(cursor.getColumnIndex(COLUMNS.CL_FILE_NAME)));
					vo.setFileSize(cursor.getLong(cursor.getColumnIndex(COLUMNS.CL_FILE_SIZE)));
					vo.setCachedSize(cursor.getLong(cursor.getColumnIndex(COLUMNS.CL_CACHED_SIZE)));
					vo.setStatus(cursor.getInt(cursor.getColumnIndex(COLUMNS.CL_STATUS)));
					vo.setProgress(cursor.getInt(cursor.getColumnIndex(COLUMNS.CL_PROGRESS)));
					vo.setErrorCode(cursor.getInt(cursor.getColumnIndex(COLUMNS.CL_ERROR_CODE)));
					vo.setNeedVerify(cursor.getInt(cursor.getColumnIndex(COLUMNS.CL_NEEDVERIFY))!=0?true:false);
					vo.setToReplace(cursor.getInt(cursor.getColumnIndex(COLUMNS.CL_TOREPLACE))!=0?true:false);
					vo.setHttpMethod(cursor.getInt(cursor.getColumnIndex(COLUMNS.CL_HTTPMETHOD)));
					vo.setContent(cursor.getString(cursor.getColumnIndex(COLUMNS.CL_CONTENT)));
					vos.add(vo);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		return vos;
	}
	
	/**
	 * Returns 0 both for a table with no matching rows and after any exception, so 0 alone does
	 * not tell the two apart.
	 */
	@Override
	public int getUnFinishedTaskSize(){
		SQLiteDatabase db = null;
		Cursor cursor = null;
		int count=0;
		try{
			db = this.dbhelper.getReadableDatabase();
			// counts every task whose status is not 4
			cursor = db.rawQuery("select count(*) from "+ TABLES.TB_DOWNLOADS +" where "+ COLUMNS.CL_STATUS +" != ?", new String[]{String.valueOf(4)});
			if(cursor != null && cursor.moveToFirst()){
				count = cursor.getInt(0);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		return count;
	}
}
