/*
 * Persists traffic information per location in TRAFFIC_INFO and a single last-update timestamp in
 * TRAFFIC_UPDATE, both through the FM927TrafficDbHelper passed in. insertOrUpdateInfo keys rows by
 * location id, updating existing rows or inserting a new one and writing the generated INFOR_ID
 * back into the TrafficInfo. Readers either list every stored row or look up one row per given
 * Location, keeping result positions aligned with the input. clearAllnfo empties both tables,
 * after which getLastUpateTime falls back to 1.
 */
package cn.lordatix.jtgb.fm927.service.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.lordatix.jtgb.fm927.domain.TrafficInfo;
import cn.lordatix.jtgb.fm927.service.dao.FM927TrafficDbHelper.COLUMN;
import cn.lordatix.jtgb.fm927.service.dao.FM927TrafficDbHelper.TABLE;

import gira.domain.Location;

import java.util.ArrayList;
import java.util.List;

public class FM927TrafficDao {
    private final static String TAG = "FM927TrafficDao";
    private FM927TrafficDbHelper mDbHelper;

    public FM927TrafficDao(FM927TrafficDbHelper dbHelper) {
        this.mDbHelper = dbHelper;
    }
    /**
     * 获取上一次更新的时间
     * @return 一个整数，表示毫秒为单位，从历元(即格林尼治标准时间 1970 年 1 月 1 日的 00:00:00.000 GMT) 至该日期对象表示的时间的毫秒数 
     */
    public long getLastUpateTime(){
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cur = db.query(TABLE.UPDATE, null, null, null, null, null, null);
        // Starts at 1, so an empty TRAFFIC_UPDATE table yields 1 rather than 0; the loop keeps
        // overwriting, so with several rows the last row read wins.
        long lastUpate = 1;
        while(cur.moveToNext()){
            lastUpate = cur.getLong(cur.getColumnIndex(COLUMN.LAST_UPDATE_TIMESTAMP));
        }
        cur.close();
        return lastUpate;
    }
    /**
     * 修改最后更新的时间
     * @param time System.currentTimeMillis()
     * 
     */
    public void updateLastUpateTime(long time){
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // Only rowid is fetched, to choose between updating the existing row and inserting the
        // first one; starting from an empty table this keeps it at a single row.
        Cursor cur = db.query(TABLE.UPDATE, new String[]{"rowid"}, null, null, null, null, null);
        ContentValues cv = new ContentValues();
        cv.put(COLUMN.LAST_UPDATE_TIMESTAMP,  time);
        if(cur.moveToNext()){
            Log.d(TAG, "rowid="+cur.getLong(cur.getColumnIndex("rowid")));
            // The update targets the first row's rowid alone, so any extra rows are left as they
            // were.
            db.update(TABLE.UPDATE, cv, "rowid="+cur.getLong(cur.getColumnIndex("rowid")), null);
        }else{
            db.insert(TABLE.UPDATE, null, cv);
        }
        cur.close();
    }
    /**
     * 添加某个点的信息，如果已经存在，则更新原有的。
     * @param infor
     */
    public void insertOrUpdateInfo(TrafficInfo infor) {
        boolean insert = true;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // The location id is written into the selection; any existing row for that location sends
        // the method down the update path.
        Cursor cur = db.query(TABLE.INFO, null, COLUMN.LOCATION_ID + "=" + infor.getLocationId(), null, null, null, null);
        // The same ContentValues serve both paths; LOCATION_ID is added only for an insert, since
        // the update already matches on it.
        ContentValues cv = new ContentValues();
        cv.put(COLUMN.CODE, infor.getInforCode());
        cv.put(COLUMN.PROPS, infor.getProps());
        cv.put(COLUMN.STATUS, infor.getStatus());
        cv.put(COLUMN.UPDATE_TIMESTAMP, infor.getUpdateTime());
        cv.put(COLUMN.VALID_TIME, infor.getValidTime());
        
        if(cur.moveToNext()){//只要更新到表中
            insert = false;
            // The update matches on location id, not rowid, so every row for that location
            // receives the new values.
            db.update(TABLE.INFO, cv, COLUMN.LOCATION_ID + "=" + infor.getLocationId(), null);
        }
        cur.close();
        if(insert){
            cv.put(COLUMN.LOCATION_ID, infor.getLocationId());
            // insert returns the new rowid, or -1 on failure; INFOR_ID is an integer primary key
            // and so shares the rowid, and on -1 the query below finds nothing and infoId keeps
            // its old value.
            long rowid = db.insert(TABLE.INFO, null, cv);
            cur = db.query(TABLE.INFO,  new String[] {COLUMN.INFOR_ID } , "rowid=" +rowid, null, null, null, null);
            if(cur.moveToNext()){
                // The id is written back only on the insert path; after an update the caller's
                // infoId stays as it was.
                infor.setInfoId( cur.getInt(cur.getColumnIndex(COLUMN.INFOR_ID)));
            }
            cur.close();
        }
    }
    /**
     * 根据给定的所有点，查找到所有的交通信息<br>
     * 因为这可能与表中的点一样多，因此不宜过多使用！<br>
     * 如果某个点没有信息则该点对应的返回值为null
     */
    public List<TrafficInfo> getTrafficInfoByLocation(List<Location> points) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // Sized to the input, and exactly one element, possibly null, is added per point, so index
        // i of the result matches points.get(i).
        List<TrafficInfo> list = new ArrayList<TrafficInfo>(points.size());
        for(int i = 0 ; i < points.size(); i++){
            Location point = points.get(i);
            // One query runs per point, so n points cost n queries.
            Cursor cur = db.query(TABLE.INFO, null, COLUMN.LOCATION_ID + "=" + point.getId(), null, null, null, null);
            if(cur.moveToNext()){
                TrafficInfo info = new TrafficInfo();
                int id = cur.getInt(cur.getColumnIndex(COLUMN.INFOR_ID));
                info.setInfoId(id);
                int code = cur.getInt(cur.getColumnIndex(COLUMN.CODE));
                info.setInforCode(code);
                // The location id comes from the Location, not the row, and the cast narrows long
                // to int: an id of 2147483648 becomes -2147483648.
                info.setLocationId((int) point.getId());
                String props = cur.getString(cur.getColumnIndex(COLUMN.PROPS));
                info.setProps(props);
                int status = cur.getInt(cur.getColumnIndex(COLUMN.STATUS));
                info.setStatus(status);
                long uTime = cur.getLong(cur.getColumnIndex(COLUMN.UPDATE_TIMESTAMP));
                info.setUpdateTime(uTime);
                long vTime = cur.getLong(cur.getColumnIndex(COLUMN.VALID_TIME));
                info.setValidTime(vTime);
                list.add(info);
            }else{
                list.add(null);
            }
            cur.close();
        }
        return list;
    }
    /**
     * 查找表中所有的交通信息
     */
    public List<TrafficInfo> getTrafficInfo() {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        List<TrafficInfo> list = new ArrayList<TrafficInfo>();
        // No selection or ordering, so every row comes back, including several rows for one
        // location if they exist.
        Cursor cur = db.query(TABLE.INFO, null, null, null, null, null, null);
        while (cur.moveToNext()) {
            TrafficInfo info = new TrafficInfo();
            int id = cur.getInt(cur.getColumnIndex(COLUMN.INFOR_ID));
            info.setInfoId(id);
            int code = cur.getInt(cur.getColumnIndex(COLUMN.CODE));
            info.setInforCode(code);
            // Here the location id is read from the row, as there is no input Location to copy it
            // from.
            int locationId = cur.getInt(cur.getColumnIndex(COLUMN.LOCATION_ID));
            info.setLocationId(locationId);
            String props = cur.getString(cur.getColumnIndex(COLUMN.PROPS));
            info.setProps(props);
            int status = cur.getInt(cur.getColumnIndex(COLUMN.STATUS));
            info.setStatus(status);
            long uTime = cur.getLong(cur.getColumnIndex(COLUMN.UPDATE_TIMESTAMP));
            info.setUpdateTime(uTime);
            long vTime = cur.getLong(cur.getColumnIndex(COLUMN.VALID_TIME));
            info.setValidTime(vTime);
            list.add(info);
        }
        cur.close();
        return list;
    }
    /**
     * 清空交通信息数据表
     */
    public void clearAllnfo() {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Both tables are cleared with a null where clause; afterwards getTrafficInfo returns an
        // empty list and getLastUpateTime returns 1.
        db.delete(TABLE.INFO, null, null);
        db.delete(TABLE.UPDATE, null, null);
    }
}
