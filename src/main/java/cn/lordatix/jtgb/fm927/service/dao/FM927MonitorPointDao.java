/*
 * Reads monitor points from the shared LOCATION table, keeping only rows whose LOCATION_TYPE is
 * 927, and turns each row into a Location with a nested Place, EarthPoint and Address.
 * searchLocationInArea returns every such row, while findPointById returns the first row matching
 * an id, or null. Both methods map the columns the same way, so a column added to one mapping has
 * to be added to the other to keep results consistent. Map, Region and GuideInfo are attached only
 * as stubs carrying an id, and only when the stored id differs from -1, so callers needing their
 * full data must load it elsewhere.
 */
package cn.lordatix.jtgb.fm927.service.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.lordatix.jtgb.GirandroidDatabase;
import cn.lordatix.jtgb.map.domain.GeoArea;
import cn.lordatix.jtgb.map.domain.MapLevel;

import gira.domain.GuideInfo;
import gira.domain.Location;
import gira.domain.map.Map;
import gira.domain.place.Place;
import gira.domain.place.Region;
import gira.domain.pojo.Address;
import gira.domain.pojo.EarthPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 监控点的数据库
 */
public class FM927MonitorPointDao {
    /**
     * Source of the readable database; it is supplied by the caller and assigned only in the
     * constructor, so opening and closing the helper itself is left to the caller.
     */
    private GirandroidDatabase mDBHelper;

    public FM927MonitorPointDao(GirandroidDatabase dbHelper) {
        this.mDBHelper = dbHelper;
    }

    /**
     * 查询所有类型为927的监控点（区域和级别参数未参与过滤）
     */
    public List<Location> searchLocationInArea(GeoArea mapArea, MapLevel mapLevel) {
        // A readable database is fetched on each call; only the cursor is closed here, never the
        // database.
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        // Passing null for the columns fetches every column of LOCATION; the type filter is
        // written into the selection, and with no ordering the rows come back in whatever order
        // SQLite yields.
        Cursor cur = db.query("LOCATION", null, "LOCATION_TYPE=927", null, null, null, null);
        List<Location> list = new ArrayList<Location>();
        // Each row produces one new Location; with no matching rows the loop never runs and an
        // empty list, not null, is returned.
        while (cur.moveToNext()) {
            Location l = new Location();
            // Every getColumnIndex lookup names a LOCATION column, so each must exist in the table
            // for the read to succeed; the lookups are repeated for every row rather than cached.
            l.setId(cur.getLong(cur.getColumnIndex("LOCATION_ID")));
            l.setName(cur.getString(cur.getColumnIndex("LOCATION_NAME")));
            l.setProps(cur.getString(cur.getColumnIndex("LOCATION_PROPS")));
            l.setComments(cur.getString(cur.getColumnIndex("LOCATION_COMMENTS")));
            l.setTag(cur.getString(cur.getColumnIndex("LOCATION_TAG")));

            // Latitude and longitude are read with getFloat, so they reach the EarthPoint with
            // float precision whatever the stored values hold.
            EarthPoint point = new EarthPoint();
            point.setLatitude(cur.getFloat(cur.getColumnIndex("LOCATION_LATITUDE")));
            point.setLongitude(cur.getFloat(cur.getColumnIndex("LOCATION_LONGITUDE")));
            Place place = new Place();
            place.setEarthPoint(point);
            place.setDescription(cur.getString(cur.getColumnIndex("LOCATION_DESCRIPTION")));
            // LOCATION_TYPE is still copied from the row; given the selection it is 927 for every
            // result.
            place.setType(cur.getInt(cur.getColumnIndex("LOCATION_TYPE")));
            place.setOffsetLatitude(cur.getFloat(cur.getColumnIndex("LOCATION_OFFSET_LATITUDE")));
            place.setOffsetLongitude(cur.getFloat(cur.getColumnIndex("LOCATION_OFFSET_LONGITUDE")));
            // The Place must be attached before the address step, which reaches it again through
            // getPlace.
            l.setPlace(place);

            // set address info
            Address address = new Address();
            address.setZipCode(cur.getString(cur.getColumnIndex("LOCATION_ZIPCODE")));
            address.setCity(cur.getString(cur.getColumnIndex("LOCATION_CITY")));
            address.setStreet(cur.getString(cur.getColumnIndex("LOCATION_STREET")));
            l.getPlace().setAddress(address);

            // set map id (-1 means none)
            long mapId = cur.getLong(cur.getColumnIndex("LOCATION_MAP_ID"));
            // Only -1 counts as absent: a stored 0 still produces a Map stub with id 0.
            if (mapId != -1L) {
                // Only the id is set, so the Map is a stub whose other fields stay at their
                // defaults.
                Map map = new Map();
                map.setId(mapId);
                l.setMap(map);
            }

            // set region id (-1 means none)
            long regionId = cur.getLong(cur.getColumnIndex("LOCATION_REGION_ID"));
            // Same rule as for the map: a stored value of 12 yields a Region whose only populated
            // field is id 12, while -1 means setRegion is never called.
            if (regionId != -1L) {
                Region region = new Region();
                region.setId(regionId);
                l.setRegion(region);
            }

            // set guide info id (-1 means none)
            long gInfoId = cur.getLong(cur.getColumnIndex("LOCATION_GUIDEINFO_ID"));
            if (gInfoId != -1L) {
                GuideInfo gInfo = new GuideInfo();
                gInfo.setId(gInfoId);
                l.setGuideInfo(gInfo);
            }

            // The remaining fields are copied straight across; timestamps are read as longs, the
            // price as a double and the ranks and grade as ints.
            l.setClientStatus(cur.getInt(cur.getColumnIndex("LOCATION_CLIENT_STATUS")));
            l.setUpdateTimeMillis(cur.getLong(cur.getColumnIndex("LOCATION_UPDATE_TIMESTAMP")));
            l.setDownloadProgress(cur.getInt(cur.getColumnIndex("LOCATION_DOWNLOADED_PERCENT")));
            l.setDownloadTimeStamp(cur.getLong(cur.getColumnIndex("LOCATION_DOWNLOAD_TIMESTAMP")));
            l.setAddr(cur.getString(cur.getColumnIndex("LOCATION_ADDRESS")));
            l.setGrade(cur.getInt(cur.getColumnIndex("LOCATION_GRADE")));
            l.setPrice(cur.getDouble(cur.getColumnIndex("LOCATION_PRICE")));
            l.setDianpingRank(cur.getInt(cur.getColumnIndex("LOCATION_RANK_DIANPING_VALUE")));
            l.setRecommendRank(cur.getInt(cur.getColumnIndex("LOCATION_RANK_RECOMMEND_VALUE")));
            l.setDiscountName(cur.getString(cur.getColumnIndex("LOCATION_DISCOUNT_INFO_NAME")));
            l.setDiscountDesc(cur.getString(cur.getColumnIndex("LOCATION_DISCOUNT_INFO_SCRIPT")));
            l.setDiscountTime(cur.getLong(cur.getColumnIndex("LOCATION_DISCOUNT_INFO_CREATE_TIME")));
            l.setDiscountHtml(cur.getString(cur.getColumnIndex("LOCATION_DISCOUNT_INFO_SCRIPT_HTML")));
            l.setDiscountStartTime(cur.getLong(cur.getColumnIndex("LOCATION_DISCOUNT_INFO_START_DATE")));
            l.setDiscountEndTime(cur.getLong(cur.getColumnIndex("LOCATION_DISCOUNT_INFO_END_DATE")));

            list.add(l);
        }
        // The cursor is closed only after every row has been mapped; the returned objects hold
        // copies of the values and do not depend on it.
        cur.close();
        return list;
    }

    /**
     * 根据点的id查找监控点，找不到时返回null
     */
    public Location findPointById(int locationId) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        // The int id is appended into the selection, and the 927 type filter still applies, so an
        // id that belongs to a location of another type also gives null.
        Cursor cur = db.query("LOCATION", null, "LOCATION_TYPE=927 and LOCATION_ID=" + locationId, null, null, null,
                null);

        Location l = null;
        // Only the first matching row is used; any further matches are ignored.
        if (cur.moveToNext()) {
            l = new Location();
            // The mapping below mirrors searchLocationInArea field for field, including the -1
            // checks, so a change to one should be copied to the other.
            l.setId(cur.getLong(cur.getColumnIndex("LOCATION_ID")));
            l.setName(cur.getString(cur.getColumnIndex("LOCATION_NAME")));
            l.setProps(cur.getString(cur.getColumnIndex("LOCATION_PROPS")));
            l.setComments(cur.getString(cur.getColumnIndex("LOCATION_COMMENTS")));
            l.setTag(cur.getString(cur.getColumnIndex("LOCATION_TAG")));

            EarthPoint point = new EarthPoint();
            point.setLatitude(cur.getFloat(cur.getColumnIndex("LOCATION_LATITUDE")));
            point.setLongitude(cur.getFloat(cur.getColumnIndex("LOCATION_LONGITUDE")));
            Place place = new Place();
            place.setEarthPoint(point);
            place.setDescription(cur.getString(cur.getColumnIndex("LOCATION_DESCRIPTION")));
            place.setType(cur.getInt(cur.getColumnIndex("LOCATION_TYPE")));
            place.setOffsetLatitude(cur.getFloat(cur.getColumnIndex("LOCATION_OFFSET_LATITUDE")));
            place.setOffsetLongitude(cur.getFloat(cur.getColumnIndex("LOCATION_OFFSET_LONGITUDE")));
            l.setPlace(place);

            Address address = new Address();
            address.setZipCode(cur.getString(cur.getColumnIndex("LOCATION_ZIPCODE")));
            address.setCity(cur.getString(cur.getColumnIndex("LOCATION_CITY")));
            address.setStreet(cur.getString(cur.getColumnIndex("LOCATION_STREET")));
            l.getPlace().setAddress(address);

            // set map id (-1 means none)
            long mapId = cur.getLong(cur.getColumnIndex("LOCATION_MAP_ID"));
            // As above, only -1 skips the Map; any other value, including 0, attaches a stub with
            // that id.
            if (mapId != -1L) {
                Map map = new Map();
                map.setId(mapId);
                l.setMap(map);
            }

            // set region id (-1 means none)
            long regionId = cur.getLong(cur.getColumnIndex("LOCATION_REGION_ID"));
            if (regionId != -1L) {
                Region region = new Region();
                region.setId(regionId);
                l.setRegion(region);
            }

            // set guide info id (-1 means none)
            long gInfoId = cur.getLong(cur.getColumnIndex("LOCATION_GUIDEINFO_ID"));
            if (gInfoId != -1L) {
                GuideInfo gInfo = new GuideInfo();
                gInfo.setId(gInfoId);
                l.setGuideInfo(gInfo);
            }

            l.setClientStatus(cur.getInt(cur.getColumnIndex("LOCATION_CLIENT_STATUS")));
            l.setUpdateTimeMillis(cur.getLong(cur.getColumnIndex("LOCATION_UPDATE_TIMESTAMP")));
            l.setDownloadProgress(cur.getInt(cur.getColumnIndex("LOCATION_DOWNLOADED_PERCENT")));
            l.setDownloadTimeStamp(cur.getLong(cur.getColumnIndex("LOCATION_DOWNLOAD_TIMESTAMP")));
            l.setAddr(cur.getString(cur.getColumnIndex("LOCATION_ADDRESS")));
            l.setGrade(cur.getInt(cur.getColumnIndex("LOCATION_GRADE")));
            l.setPrice(cur.getDouble(cur.getColumnIndex("LOCATION_PRICE")));
            l.setDianpingRank(cur.getInt(cur.getColumnIndex("LOCATION_RANK_DIANPING_VALUE")));
            l.setRecommendRank(cur.getInt(cur.getColumnIndex("LOCATION_RANK_RECOMMEND_VALUE")));
            l.setDiscountName(cur.getString(cur.getColumnIndex("LOCATION_DISCOUNT_INFO_NAME")));
            l.setDiscountDesc(cur.getString(cur.getColumnIndex("LOCATION_DISCOUNT_INFO_SCRIPT")));
            l.setDiscountTime(cur.getLong(cur.getColumnIndex("LOCATION_DISCOUNT_INFO_CREATE_TIME")));
            l.setDiscountHtml(cur.getString(cur.getColumnIndex("LOCATION_DISCOUNT_INFO_SCRIPT_HTML")));
            l.setDiscountStartTime(cur.getLong(cur.getColumnIndex("LOCATION_DISCOUNT_INFO_START_DATE")));
            l.setDiscountEndTime(cur.getLong(cur.getColumnIndex("LOCATION_DISCOUNT_INFO_END_DATE")));
            // The cursor is closed on both branches before returning, whether or not a row was
            // found.
            cur.close();
        } else {
            cur.close();
        }
        return l;
    }

}
