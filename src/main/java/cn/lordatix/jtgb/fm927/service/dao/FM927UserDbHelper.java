/*
 * Creates the USER_DB database at version 1 with a single TB_USER table, whose table and column
 * names FM927UserDao reads from the nested constants.
 */
package cn.lordatix.jtgb.fm927.service.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FM927UserDbHelper extends SQLiteOpenHelper {
    /**
     * USER_ID is declared LONG, not INTEGER, so it is not a rowid alias; the primary key still
     * enforces uniqueness, so a second insert with the same id fails.
     */
    public static final String CREATE_USER = "CREATE TABLE " + TABLES.TB_USER + " (" + COLUMNS.USER_ID
            + " LONG PRIMARY KEY," + COLUMNS.USER_NAME + " TEXT," + COLUMNS.NICK_NAME + " TEXT,"
            + COLUMNS.TOKEN + " TEXT," + COLUMNS.EMAIL + " TEXT," + COLUMNS.MOBILE + " TEXT,"
            + COLUMNS.THIRD_PARTY + " TEXT)";

    public interface COLUMNS {
        public static final String USER_NAME = "USER_NAME";
        public static final String NICK_NAME = "NICK_NAME";
        public static final String USER_ID = "USER_ID";
        public static final String TOKEN = "TOKEN";
        public static final String EMAIL = "EMAIL";
        public static final String MOBILE = "MOBILE";
        public static final String THIRD_PARTY = "THIRD_PARTY";
    }

    public interface TABLES {
        public static final String TB_USER = "TB_USER";
    }

    public FM927UserDbHelper(Context context) {
        super(context, "USER_DB", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_USER);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
