/*
 * Maps Location domain objects to and from rows of the LOCATION SQLite table, and runs the lookups
 * the app needs over that table. cursor2Object rebuilds a Location, with a nested Place,
 * EarthPoint and Address, from the current cursor row, and object2Cv flattens one back into
 * ContentValues. Every finder builds a SQLiteQueryBuilder query, passes each row through
 * cursor2Object and closes the cursor in a finally block; findLocationsCursor is the exception and
 * hands its cursor to the caller. Links to a map, region and guide info are stored as bare ids,
 * with -1 meaning no link, so those objects come back holding only their id.
 */
package cn.lordatix.jtgb.datahelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.criteria.LocationCriteria;
import cn.lordatix.jtgb.data.GirandroidDataHelper;

import gira.domain.GuideInfo;
import gira.domain.Item;
import gira.domain.Location;
import gira.domain.map.Map;
import gira.domain.place.Place;
import gira.domain.place.Region;
import gira.domain.pojo.Address;
import gira.domain.pojo.EarthPoint;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The generic superclass receives this table's name, id column and row conversions through the
 * overridden hooks below, and supplies the inherited database field used by every query.
 */
public class LocationDataHelper extends GirandroidDataHelper<Location> {

	public LocationDataHelper(GirandroidApplication application) {
		super(application);
	}

	@Override
	public Location cursor2Object(Cursor cursor) {
		Location location = new Location();
		location.setId(cursor.getLong(cursor.getColumnIndex(idColumnName())));
		location.setName(cursor.getString(cursor.getColumnIndex("LOCATION_NAME")));
		location.setProps(cursor.getString(cursor.getColumnIndex("LOCATION_PROPS")));
		location.setComments(cursor.getString(cursor.getColumnIndex("LOCATION_COMMENTS")));
		location.setTag(cursor.getString(cursor.getColumnIndex("LOCATION_TAG")));
		
		EarthPoint earthPoint = new EarthPoint();
		// Coordinates and offsets are read with getFloat, so only float precision survives the
		// round trip through this method.
		earthPoint.setLatitude(cursor.getFloat(cursor.getColumnIndex("LOCATION_LATITUDE")));
        earthPoint.setLongitude(cursor.getFloat(cursor.getColumnIndex("LOCATION_LONGITUDE")));
        
        Place place = new Place();
        place.setEarthPoint(earthPoint);
        place.setDescription(cursor.getString(cursor.getColumnIndex("LOCATION_DESCRIPTION")));
        place.setType(cursor.getInt(cursor.getColumnIndex("LOCATION_TYPE")));
        place.setOffsetLatitude(cursor.getFloat(cursor.getColumnIndex("LOCATION_OFFSET_LATITUDE")));
        place.setOffsetLongitude(cursor.getFloat(cursor.getColumnIndex("LOCATION_OFFSET_LONGITUDE")));
        
        location.setPlace(place);
        
        Address address = new Address();
        address.setZipCode(cursor.getString(cursor.getColumnIndex("LOCATION_ZIPCODE")));
        address.setCity(cursor.getString(cursor.getColumnIndex("LOCATION_CITY")));
        address.setStreet(cursor.getString(cursor.getColumnIndex("LOCATION_STREET")));
        
        location.getPlace().setAddress(address);
		
		// -1 is the value object2Cv writes when there is no map. Any other id, including 0,
		// produces a Map stub whose only field set is the id, so callers needing the full map must
		// load it separately.
		long mapId = cursor.getLong(cursor.getColumnIndex("LOCATION_MAP_ID"));
		if (mapId!=-1) {
			Map map = new Map();
			map.setId(mapId);
			
			location.setMap(map);
		}
		// The region link uses the same -1 convention as the map link.
		long regionId = cursor.getLong(cursor.getColumnIndex("LOCATION_REGION_ID"));
		if (regionId!=-1) {
			Region region = new Region();
			region.setId(regionId);
			
			location.setRegion(region);
		}
        
        // The guide info link uses the same -1 convention, producing a stub that holds only the
        // id.
        long guideInfoId = cursor.getLong(cursor.getColumnIndex("LOCATION_GUIDEINFO_ID"));
		if (guideInfoId!=-1) {
			GuideInfo guideInfo = new GuideInfo();
			guideInfo.setId(guideInfoId);
			
			location.setGuideInfo(guideInfo);
		}
		
		location.setClientStatus(cursor.getInt(cursor.getColumnIndex("LOCATION_CLIENT_STATUS")));
		location.setUpdateTimeMillis(cursor.getLong(cursor.getColumnIndex("LOCATION_UPDATE_TIMESTAMP")));
		location.setDownloadProgress(cursor.getInt(cursor.getColumnIndex("LOCATION_DOWNLOADED_PERCENT")));
		location.setDownloadTimeStamp(cursor.getLong(cursor.getColumnIndex("LOCATION_DOWNLOAD_TIMESTAMP")));
		location.setAddr(cursor.getString(cursor.getColumnIndex("LOCATION_ADDRESS")));
		location.setGrade(cursor.getInt(cursor.getColumnIndex("LOCATION_GRADE")));
		location.setPrice(cursor.getDouble(cursor.getColumnIndex("LOCATION_PRICE")));
		location.setDianpingRank(cursor.getInt(cursor.getColumnIndex("LOCATION_RANK_DIANPING_VALUE")));
		location.setRecommendRank(cursor.getInt(cursor.getColumnIndex("LOCATION_RANK_RECOMMEND_VALUE")));
		location.setDiscountName(cursor.getString(cursor.getColumnIndex("LOCATION_DISCOUNT_INFO_NAME")));
		location.setDiscountDesc(cursor.getString(cursor.getColumnIndex("LOCATION_DISCOUNT_INFO_SCRIPT")));
		location.setDiscountTime(cursor.getLong(cursor.getColumnIndex("LOCATION_DISCOUNT_INFO_CREATE_TIME")));
		location.setDiscountHtml(cursor.getString(cursor.getColumnIndex("LOCATION_DISCOUNT_INFO_SCRIPT_HTML")));
		location.setDiscountStartTime(cursor.getLong(cursor.getColumnIndex("LOCATION_DISCOUNT_INFO_START_DATE")));
		location.setDiscountEndTime(cursor.getLong(cursor.getColumnIndex("LOCATION_DISCOUNT_INFO_END_DATE")));
		
		return location;
	}

	@Override
	public ContentValues object2Cv(Location object) {
		ContentValues values = new ContentValues();
		// The id is put explicitly, so the stored row keeps the id the object already carries.
		values.put(idColumnName(), object.getId());
		values.put("LOCATION_NAME", object.getName());
		values.put("LOCATION_PROPS", object.getProps());
		values.put("LOCATION_COMMENTS", object.getComments());
		values.put("LOCATION_TAG", object.getTag());
		// Place-derived columns are written only when a place exists; with a null place, the
		// coordinate, description, type and address columns are left out of the values entirely.
		// Inside the block the EarthPoint and Address are dereferenced unchecked, so a non-null
		// Place must carry both.
		if (object.getPlace()!=null) {
			values.put("LOCATION_LATITUDE", object.getPlace().getEarthPoint().getLatitude());
			values.put("LOCATION_LONGITUDE", object.getPlace().getEarthPoint().getLongitude());
			values.put("LOCATION_OFFSET_LATITUDE", object.getPlace().getOffsetLatitude());
			values.put("LOCATION_OFFSET_LONGITUDE", object.getPlace().getOffsetLongitude());
			values.put("LOCATION_DESCRIPTION", object.getPlace().getDescription());
			values.put("LOCATION_TYPE", object.getPlace().getType());
	
			values.put("LOCATION_ZIPCODE", object.getPlace().getAddress().getZipCode());
			values.put("LOCATION_CITY", object.getPlace().getAddress().getCity());
			values.put("LOCATION_STREET", object.getPlace().getAddress().getStreet());
		}
		// Absent links are written as -1, the value cursor2Object treats as no link. For example,
		// a Location with no Region is stored with LOCATION_REGION_ID = -1 and reads back without
		// a Region being set.
		if (object.getMap()!=null) values.put("LOCATION_MAP_ID", object.getMap().getId());
		else values.put("LOCATION_MAP_ID", -1);
		if (object.getRegion()!=null) values.put("LOCATION_REGION_ID", object.getRegion().getId());
		else values.put("LOCATION_REGION_ID", -1);
		if (object.getGuideInfo()!=null) values.put("LOCATION_GUIDEINFO_ID", object.getGuideInfo().getId());
		else values.put("LOCATION_GUIDEINFO_ID", -1);
		
		values.put("LOCATION_CLIENT_STATUS", object.getClientStatus());
		values.put("LOCATION_UPDATE_TIMESTAMP", object.getUpdateTimeMillis());
		values.put("LOCATION_DOWNLOADED_PERCENT", object.getDownloadProgress());
		values.put("LOCATION_DOWNLOAD_TIMESTAMP", object.getDownloadTimeStamp());
		values.put("LOCATION_ADDRESS", object.getAddr());
		values.put("LOCATION_GRADE", object.getGrade());
		values.put("LOCATION_PRICE", object.getPrice());
		
		values.put("LOCATION_RANK_DIANPING_VALUE", object.getDianpingRank());
		values.put("LOCATION_RANK_RECOMMEND_VALUE", object.getRecommendRank());
		
		values.put("LOCATION_DISCOUNT_INFO_NAME", object.getDiscountName());
		values.put("LOCATION_DISCOUNT_INFO_SCRIPT", object.getDiscountDesc());
		values.put("LOCATION_DISCOUNT_INFO_CREATE_TIME", object.getDiscountTime());
		values.put("LOCATION_DISCOUNT_INFO_SCRIPT_HTML", object.getDiscountHtml());
		values.put("LOCATION_DISCOUNT_INFO_START_DATE", object.getDiscountStartTime());
		values.put("LOCATION_DISCOUNT_INFO_END_DATE", object.getDiscountEndTime());
		return values;
	}

	@Override
	protected String tableName() {
		return "LOCATION";
	}

	@Override
	protected String idColumnName() {
		return "LOCATION_ID";
	}

	@Override
	protected String uuidColumnName() {
		return null;
	}
	
	/**
	 * Selects the locations whose id appears in the ITEMS_LOCATIONS join table next to the item's
	 * id, ordered by LOCATION_ID; the LinkedHashSet keeps that order. An empty set, never null, is
	 * returned when nothing matches, and item must be non-null.
	 */
	public Set<Location> findLocationsOfItem(Item item) {
		final SQLiteDatabase db = database.getReadableDatabase();
		
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(tableName());
		
		Cursor cursor = null;
		Set<Location> locations = new LinkedHashSet<Location>();
		try {
			cursor = qb.query(db, null, idColumnName() + " in (select "+"LOCATION_ID"+" from " + 
					"ITEMS_LOCATIONS" + " where "+"ITEM_ID"+"=?)", new String[]{ String.valueOf(item.getId()) }, null, null, idColumnName());
			if (cursor!=null && cursor.moveToFirst()) {
				do {
					locations.add(cursor2Object(cursor));
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor!=null) cursor.close();
		}
		return locations;
	}
	
	/**
	 * appendWhere puts the placeholder into the builder's own WHERE clause, and the selectionArgs
	 * passed to query bind it to the map id. The result is an empty set, not null, when the map
	 * has no locations.
	 */
	public Set<Location> findLocationsOfMap(Map map) {
		final SQLiteDatabase db = database.getReadableDatabase();
		
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(tableName());
		qb.appendWhere("LOCATION_MAP_ID=?");
		Cursor cursor = null;
		Set<Location> locations = new LinkedHashSet<Location>();
		try {
			cursor = qb.query(db, null, null, new String[]{ String.valueOf(map.getId()) }, null, null, idColumnName());
			if (cursor!=null && cursor.moveToFirst()) {
				do {
					locations.add(cursor2Object(cursor));
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor!=null) cursor.close();
		}
		return locations;
	}
	
	/**
	 * Matches the raw region id, so passing -1 returns the locations stored without a region.
	 */
	public Set<Location> findLocationsOfRegionId(long regionId) {
		final SQLiteDatabase db = database.getReadableDatabase();
		
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(tableName());
		qb.appendWhere("LOCATION_REGION_ID=?");
		Cursor cursor = null;
		Set<Location> locations = new LinkedHashSet<Location>();
		try {
			cursor = qb.query(db, null, null, new String[]{ String.valueOf(regionId) }, null, null, idColumnName());
			if (cursor!=null && cursor.moveToFirst()) {
				do {
					locations.add(cursor2Object(cursor));
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor!=null) cursor.close();
		}
		return locations;
	}
	
	/**
	 * Returns an open cursor over every row ordered by LOCATION_ID; the caller owns it and must
	 * close it.
	 */
	public Cursor findLocationsCursor() {
		final SQLiteDatabase db = database.getReadableDatabase();
		
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(tableName());
		
		Cursor cursor = qb.query(db, null, null, null, null, null, idColumnName());
		return cursor;
	}
	
	/**
	 * 删除某地图下的所有位置
	 */
	public int deleteOfMap(Map map) {
		// Returns the number of deleted rows, as SQLiteDatabase.delete reports it.
		SQLiteDatabase db = database.getWritableDatabase();
		return db.delete(tableName(), "LOCATION_MAP_ID=?", new String[]{ String.valueOf(map.getId()) });
	}


	/**
	 * 按客户端状态查找带媒体包的location
	 */
	public Location[] findLocationsCursorWithMediaZip(int[] clientStatus) {
		// The fixed filter keeps rows with type at most 6 whose props contain "ZIP:=" followed
		// later by "MD5:=". Statuses are ORed inside one parenthesised group: for {1, 3} the
		// clause ends with " AND (LOCATION_CLIENT_STATUS=1 OR LOCATION_CLIENT_STATUS=3)". A null
		// or empty array drops the status filter.
		final SQLiteDatabase db = database.getReadableDatabase();
		
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(tableName());
		StringBuffer whereSql = new StringBuffer();
		whereSql.append("LOCATION_TYPE<=6 AND LOCATION_PROPS like '%ZIP:=%MD5:=%'");
		if (clientStatus!=null&& clientStatus.length>0){
			whereSql.append(" AND (");
			for(int i=0; i<clientStatus.length; i++){
				if(i!=0){
					whereSql.append(" OR ");
				}
				whereSql.append("LOCATION_CLIENT_STATUS="+clientStatus[i]);
			}
			whereSql.append(")");
		}
		Cursor cursor = null;
		Location[] locations = null;
		try {
			// Rows come back with the latest download timestamp first.
			cursor = qb.query(db, null, whereSql.toString(), null, null, null, "LOCATION_DOWNLOAD_TIMESTAMP desc");
			if (cursor!=null && cursor.moveToFirst()) {
				// The array is sized from the row count; when no row matches it stays null rather
				// than empty, so callers must check for null.
				locations = new Location[cursor.getCount()];
				int i = 0;
				do {
					locations[i++] = cursor2Object(cursor);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor!=null) cursor.close();
		}
		return locations;
	}
	
	/**
	 * 查找未下载完的location的数量
	 */
	public int findLocationsCountNotDownloaded() {
		// Uses the same type and props filter as findLocationsCursorWithMediaZip, plus a client
		// status other than 4, and counts the matching rows.
		final SQLiteDatabase db = database.getReadableDatabase();
	
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(tableName());
		StringBuffer whereSql = new StringBuffer();
		whereSql.append("LOCATION_TYPE<=6 AND LOCATION_PROPS like '%ZIP:=%MD5:=%' AND LOCATION_CLIENT_STATUS<>4");
		Cursor cursor = null;
		try {
			cursor = qb.query(db, null, whereSql.toString(), null, null, null, idColumnName());
			if (cursor!=null && cursor.moveToFirst()) {
				// getCount gives the number of matching rows once moveToFirst has confirmed there
				// is at least one.
				return cursor.getCount();
			}
		} finally {
			if (cursor!=null) cursor.close();
		}
		// When no row matches, the method returns 0.
		return 0;
	}

	/**
	 * 根据名称查找（模糊）
	 */
	public Location[] findByName(String name) {
		Cursor cursor = null;
		Location[] locations = null;
	    try {
	        final SQLiteDatabase db = database.getReadableDatabase();
	        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
	        qb.setTables(tableName());
	        // The name is bound as a parameter and wrapped in % so it matches anywhere in
	        // LOCATION_NAME; any % or _ inside name also act as LIKE wildcards, and a null name
	        // becomes the pattern "%null%". The method returns null, not an empty array, when
	        // nothing matches.
	        cursor = qb.query(db, null, "LOCATION_NAME like ?",
	        		new String[]{ "%"+name+"%" }, null, null, 
	        		idColumnName());
	        
	        if (cursor != null && cursor.moveToFirst()) {
	        	locations = new Location[cursor.getCount()];
	        	int i = 0;
	            do {
	            	locations[i++] = cursor2Object(cursor);
	            } while (cursor.moveToNext());
	        }
	    } finally {
	        if (cursor != null) {
	            cursor.close();
	        }
	    }
	    return locations;
	}
	
	/**
	 * 根据类型查找
	 */
	public Location[] findByType(int[] types) {
		Cursor cursor = null;
		Location[] locations = null;
		// A null or empty types array returns null without touching the database. Otherwise the
		// ints are joined with commas into an IN list, e.g. {2, 5} gives "LOCATION_TYPE in (2,5)".
		if (types!=null && types.length>0) {
			StringBuffer sb = new StringBuffer();
			for(int i=0; i<types.length; i++){
				if(i>0) sb.append(",");
				sb.append(types[i]);
			}
			try {
		        final SQLiteDatabase db = database.getReadableDatabase();
		        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		        qb.setTables(tableName());
		        cursor = qb.query(db, null, "LOCATION_TYPE in ("+sb.toString()+")",
		        		null, null, null, idColumnName());
		        
		        if (cursor != null && cursor.moveToFirst()) {
		        	locations = new Location[cursor.getCount()];
		        	int i = 0;
		            do {
		            	locations[i++] = cursor2Object(cursor);
		            } while (cursor.moveToNext());
		        }
		    } finally {
		        if (cursor != null) {
		            cursor.close();
		        }
		    }
		}
		return locations;
	}
	
	/**
	 * 根据条件查找地点
	 * 
	 * @param criteria  查找条件
	 * @return 返回查找的地点列表
	 */
	public ArrayList<Location> findByCriteria(LocationCriteria criteria) {
		Cursor cursor = null;
		ArrayList<Location> locations = null;
		
		// yesterday is this moment moved back one calendar day; the promotion filter keeps
		// discounts whose end date is later than that.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.add(Calendar.DATE, -1);
		final long yesterday = cal.getTimeInMillis();
		
		// A null criteria returns null without querying.
		if (criteria!=null) {
			final StringBuffer sql = new StringBuffer();
			// 用户输入的关键字和标签通过参数绑定传入
			final ArrayList<String> args = new ArrayList<String>();
			// Each clause after the first is joined with " AND ", added only when sql already has
			// text, so the first clause has no leading connector. If no criterion applies, sql
			// stays empty, SQLiteQueryBuilder adds no WHERE clause, and every row is returned.
			if (criteria.types!=null && criteria.types.length>0) {
				sql.append("LOCATION_TYPE in (");
				for(int i = 0; i<criteria.types.length; i++) {
					if (i>0) sql.append(",");
					sql.append(criteria.types[i]);
				}
				
				sql.append(")");
			}
			// Placeholders and args must be appended in the same order, since the args array binds
			// the ? marks by position; the keyword goes first, then the tags.
			if (!TextUtils.isEmpty(criteria.keyword)) {
				if (sql.length()>0) sql.append(" AND ");
				sql.append("LOCATION_NAME like ?");
				args.add("%"+criteria.keyword+"%");
			}
			// Every tag adds its own LIKE test, ANDed together, so a row must contain all tags.
			// Two tags a and b give "(LOCATION_TAG like ? AND LOCATION_TAG like ?)" with args
			// "%a%" and "%b%".
			if (criteria.tags!=null && criteria.tags.size()>0) {
				if (sql.length()>0) sql.append(" AND (");
				else sql.append("(");
				int count = 0;
				
				for(String tag : criteria.tags.values()) {
					if (count>0) sql.append(" AND ");
					sql.append("LOCATION_TAG like ?");
					args.add("%"+tag+"%");
					count++;
				}
				sql.append(")");
			}
			// The price filter applies only when both bounds are non-negative, so a negative bound
			// switches it off. The minimum is inclusive and the maximum exclusive: with 50 and
			// 100, a price of 50 matches and 100 does not.
			if (criteria.minPrice>=0 && criteria.maxPrice>=0) {
				if (sql.length()>0) sql.append(" AND ");
				sql.append("LOCATION_PRICE>="+criteria.minPrice+" AND LOCATION_PRICE<"+criteria.maxPrice);
			}
			// Only a positive region id filters; 0 and -1 are ignored.
			if (criteria.regionId>0) {
				if (sql.length()>0) sql.append(" AND ");
				sql.append("LOCATION_REGION_ID="+criteria.regionId);
			}
			if (criteria.onlyRecommended) {
				if (sql.length()>0) sql.append(" AND ");
				sql.append("LOCATION_RANK_RECOMMEND_VALUE>0");
			}
			if (criteria.promotion) {
				if (sql.length()>0) sql.append(" AND ");
				// A promotion needs a non-empty discount name and an end date later than
				// yesterday.
				sql.append("length(LOCATION_DISCOUNT_INFO_NAME)<>0 AND LOCATION_DISCOUNT_INFO_END_DATE>"+yesterday);
			}
			
			try {
				final SQLiteDatabase db = database.getReadableDatabase();
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables(tableName());
				cursor = qb.query(db, null, sql.toString(), args.toArray(new String[args.size()]), null, null, idColumnName());
				
				// The list is created only when at least one row matches, so an empty result comes
				// back as null.
				if (cursor!=null && cursor.moveToFirst()) {
					locations = new ArrayList<Location>();
					do {
						locations.add(cursor2Object(cursor));
					} while (cursor.moveToNext());
				}
			} finally {
				if (cursor!=null) cursor.close();
			}
		}
		return locations;
	}
	
	/**
	 * Matches the recommend rank exactly and returns an empty list, never null, when nothing
	 * matches.
	 */
	public ArrayList<Location> findByRecommendRank(int recommendRank) {
		final SQLiteDatabase db = database.getReadableDatabase();
		
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(tableName());
		qb.appendWhere("LOCATION_RANK_RECOMMEND_VALUE=?");
		
		Cursor cursor = null;
		ArrayList<Location> locations = new ArrayList<Location>();
		try {
			cursor = qb.query(db, null, null, new String[]{ String.valueOf(recommendRank) }, null, null, idColumnName());
			if (cursor!=null && cursor.moveToFirst()) {
				do {
					locations.add(cursor2Object(cursor));
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor!=null) cursor.close();
		}
		return locations;
	}
	
	/**
	 * Moves every row whose client status equals from to status to in one statement and returns
	 * the number of rows changed; for example, updateClientStatus(2, 0) resets all rows in status
	 * 2.
	 */
	public int updateClientStatus(int from, int to) {
		SQLiteDatabase db = database.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("LOCATION_CLIENT_STATUS", to);
		return db.update(tableName(), cv, "LOCATION_CLIENT_STATUS=?", new String[]{ String.valueOf(from) });
	}
}
