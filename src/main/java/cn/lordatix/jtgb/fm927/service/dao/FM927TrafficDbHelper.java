/*
 * Creates the traffic database with a per-location info table and a last-update table, and gives
 * the DAO their table and column names as constants. The file name and version come from the
 * constructor, and the tables are created only when the file is first made.
 */
package cn.lordatix.jtgb.fm927.service.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FM927TrafficDbHelper extends SQLiteOpenHelper {
    /**
     * INFOR_ID is an integer primary key, so SQLite fills it from the rowid when an insert omits
     * it; LONG is no SQLite type keyword and gets numeric affinity.
     */
    public static final String CREATE_TABLE_INFOR = "create table TRAFFIC_INFO(INFOR_ID integer primary key," +
                "LOCATION_ID integer,INFOR_CODE INTEGER,TRAFFIC_STATUS INTEGER,"
            + "TRAFFIC_PROPS TEXT,UPDATE_TIMESTAMP LONG,VALID_TIME LONG);";
    public static final String CREATE_TABLE_UPDATE = "create table TRAFFIC_UPDATE(LAST_UPDATE_TIMESTAMP LONG);";

    public interface TABLE {
        public static final String INFO = "TRAFFIC_INFO";
        public static final String UPDATE = "TRAFFIC_UPDATE";
    }

    /**
     * These names must match those in the create statements, since every DAO query refers to them.
     */
    public interface COLUMN {
        /* traffic info */
        public static final String INFOR_ID = "INFOR_ID";
        public static final String LOCATION_ID = "LOCATION_ID";
        public static final String CODE = "INFOR_CODE";
        public static final String STATUS = "TRAFFIC_STATUS";
        public static final String PROPS = "TRAFFIC_PROPS";
        public static final String UPDATE_TIMESTAMP = "UPDATE_TIMESTAMP";
        public static final String VALID_TIME= "VALID_TIME";

        /* traffic update */
        public static final String LAST_UPDATE_TIMESTAMP= "LAST_UPDATE_TIMESTAMP";


    }

    public FM927TrafficDbHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_INFOR);
        db.execSQL(CREATE_TABLE_UPDATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
