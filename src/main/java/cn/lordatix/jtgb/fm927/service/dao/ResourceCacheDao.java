/*
 * Reads and writes CACHES rows keyed by a tag string, using the ResourceCacheDbHelper passed in.
 * Lookups turn a row into a ResourceCache and, when the row holds a download id, attach the
 * Download fetched from the service found through DefaultServiceLocator. createCacheRecord adds a
 * row only for a tag not yet stored, and the updateCacheStatus overloads later fill in status,
 * path and download id.
 */
package cn.lordatix.jtgb.fm927.service.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.lordatix.jtgb.fm927.domain.Download;
import cn.lordatix.jtgb.fm927.domain.ResourceCache;
import cn.lordatix.jtgb.fm927.service.IDownloadService;
import cn.lordatix.jtgb.fm927.service.dao.ResourceCacheDbHelper.COLUMNS;
import cn.lordatix.jtgb.fm927.service.dao.ResourceCacheDbHelper.TABLES;
import cn.lordatix.jtgb.fm927.service.impl.DefaultServiceLocator;

import java.util.ArrayList;
import java.util.List;

public class ResourceCacheDao {
	
	ResourceCacheDbHelper mDbHelper;
	
	public ResourceCacheDao(ResourceCacheDbHelper dbHelper) {
		mDbHelper = dbHelper;
	}

	/**
	 * Returns null when no row has the tag; if several rows match, only the first is read.
	 */
	public ResourceCache getResourceCache(String tag)
	{
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		ResourceCache cache = null;
		Cursor cur = db.query(TABLES.CACHES, new String[]{}, COLUMNS.TAG + "= ?", new String[]{tag}, null, null, null);
		if (cur.moveToNext())
		{
			cache = new ResourceCache();
			int id = cur.getInt(cur.getColumnIndex(COLUMNS.ID));
			String path = cur.getString(cur.getColumnIndex(COLUMNS.PATH));
			String url = cur.getString(cur.getColumnIndex(COLUMNS.URL));
			int status = cur.getInt(cur.getColumnIndex(COLUMNS.STATUS));
			String downloadId = cur.getString(cur.getColumnIndex(COLUMNS.DOWNLOAD_ID));
			
			cache.setId(id);
			cache.setPath(path);
			cache.setStatus(status);
			cache.setTag(tag);
			cache.setUrl(url);
			
			// A null download id leaves the download unset; otherwise the Download comes from the
			// service registered as DOWNLOAD_SERVICE.
			if (downloadId != null)
			{
				IDownloadService downSvr = (IDownloadService) DefaultServiceLocator.singleton().findService("DOWNLOAD_SERVICE");
				Download download = downSvr.getDownload(downloadId);
				cache.setDownload(download);
			}
			cur.close();
		}
		else
			cur.close();
		
		return cache;
	}
	
	/**
	 * Reads only the tags, then runs getResourceCache for each tag, costing one more query per
	 * row.
	 */
	public List<ResourceCache> getAllResourceCaches()
	{
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		List<ResourceCache> caches = new ArrayList<ResourceCache>();
		Cursor cur = db.query(TABLES.CACHES, new String[]{COLUMNS.TAG}, null, null, null, null, null);
		while (cur.moveToNext())
		{
			caches.add(getResourceCache(cur.getString(0)));
		}
		cur.close();
		return caches;
	}
	
	/**
	 * A known tag returns its existing id and keeps its stored url; otherwise a row with status 1
	 * is inserted and its ID returned, or 0 if the row cannot be read back.
	 */
	public int createCacheRecord(String tag, String url)
	{
		ResourceCache cache = getResourceCache(tag);
		int cacheId;
		if (cache == null)
		{
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(COLUMNS.STATUS, 1);
			cv.put(COLUMNS.TAG, tag);
			cv.put(COLUMNS.URL, url);
			long rowid = db.insert(TABLES.CACHES, null, cv);
			// ID is an INTEGER PRIMARY KEY and so aliases rowid; a failed insert returns -1, which
			// matches no row and leads to 0.
			Cursor cur = db.query(TABLES.CACHES, new String[]{COLUMNS.ID}, "rowid=" + Long.toString(rowid), null, null, null, null);
			if (cur.moveToNext())
			{
				cacheId = cur.getInt(0);
				cur.close();
			}
			else
			{
				cacheId = 0;
				cur.close();
			}
		}
		else
			cacheId = cache.getId();
		return cacheId;
	}
	
	public void updateCacheStatus(int status, String tag, String downId, String path)
	{
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		// A null downId or path leaves that column as it is; every row with the tag is updated.
		if (downId != null)
			cv.put(COLUMNS.DOWNLOAD_ID, downId);
		if (path != null)
			cv.put(COLUMNS.PATH, path);
		cv.put(COLUMNS.STATUS, status);
		db.update(TABLES.CACHES, cv, COLUMNS.TAG + "=?", new String[]{tag});
	}
	
	public void updateCacheStatus(int status, int cacheId, String downId, String path)
	{
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		// Unlike the tag overload, a null downId or path is written too, clearing the stored
		// value.
		cv.put(COLUMNS.DOWNLOAD_ID, downId);
		cv.put(COLUMNS.PATH, path);
		cv.put(COLUMNS.STATUS, status);
		db.update(TABLES.CACHES, cv, COLUMNS.ID + "=?", new String[]{Integer.toString(cacheId)});
	}
}
