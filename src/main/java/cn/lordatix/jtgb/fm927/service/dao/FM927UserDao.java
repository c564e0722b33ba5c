/*
 * Caches User objects in TB_USER, one row per user id, through FM927UserDbHelper.
 * insertOrUpdateUser checks for an existing row by id and either updates it or inserts a new one,
 * storing the third-party login info as a JSON string. getUser reverses this, rebuilding the login
 * info from JSON, and returns null when no row exists.
 */
package cn.lordatix.jtgb.fm927.service.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.lordatix.jtgb.fm927.domain.User;
import cn.lordatix.jtgb.fm927.domain.net.ThirdPartyLoginInfo;
import cn.lordatix.jtgb.fm927.service.dao.FM927UserDbHelper.COLUMNS;
import cn.lordatix.jtgb.fm927.service.dao.FM927UserDbHelper.TABLES;

/**持久化用户*/
public class FM927UserDao {
    private FM927UserDbHelper mDbHelper;

    public FM927UserDao(FM927UserDbHelper dbHelper) {
        this.mDbHelper = dbHelper;
    }
    /**如果用户已经存在，则修改，否则插入*/
    public void insertOrUpdateUser(User user) {
        long uid = user.getUserId();
        
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // The id is passed as a bound argument; only rowid is fetched because the query just tests
        // whether the user exists.
        Cursor cur = db.query(TABLES.TB_USER, new String[] { "rowid" }, COLUMNS.USER_ID +" = ?", new String[]{Long.toString(uid)}, null, null, null);
        
        ContentValues cv = new ContentValues();
        cv.put(COLUMNS.EMAIL, user.getEmail());
        cv.put(COLUMNS.MOBILE, user.getMobile());
        cv.put(COLUMNS.NICK_NAME, user.getNickName());
        // A missing ThirdPartyLoginInfo is stored as a null column, which getUser reads back as no
        // login info.
        String thirdPStr = null;
        ThirdPartyLoginInfo info = user.getThirdPartyLoginInfo();
        if(info!=null){
            thirdPStr = info.toJson();
        }
        cv.put(COLUMNS.THIRD_PARTY, thirdPStr);
        cv.put(COLUMNS.TOKEN, user.getToken());
        cv.put(COLUMNS.USER_NAME, user.getUserName());
        // The cursor is closed on each branch before the write, so it is not held across the
        // update or insert.
        if(cur.moveToNext()){
            cur.close();
            db.update(TABLES.TB_USER, cv, COLUMNS.USER_ID + " = ?", new String[]{Long.toString(uid)});
        }else{
            cur.close();
            // USER_ID is put only on insert; the update path matches on it and leaves the key
            // unchanged.
            cv.put(COLUMNS.USER_ID, uid);
            db.insert(TABLES.TB_USER, null, cv);
        }
    }
    /**获得缓存的用户对象，如果没有已缓存的则返回null*/
    public User getUser(long userId){
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        Cursor cur = db.query(TABLES.TB_USER, null, COLUMNS.USER_ID +" = ?", new String[]{Long.toString(userId)}, null, null, null);
        if(cur.moveToNext()){
            User user = new User();
            user.setEmail(cur.getString(cur.getColumnIndex(COLUMNS.EMAIL)));
            user.setMobile(cur.getString(cur.getColumnIndex(COLUMNS.MOBILE)));
            user.setNickName(cur.getString(cur.getColumnIndex(COLUMNS.NICK_NAME)));
            String infoStr = cur.getString(cur.getColumnIndex(COLUMNS.THIRD_PARTY));
            if(infoStr!=null){
                ThirdPartyLoginInfo info = ThirdPartyLoginInfo.fromJson(infoStr);
                user.setThirdPartyLoginInfo(info);
            }
            user.setToken(cur.getString(cur.getColumnIndex(COLUMNS.TOKEN)));
            // The id is taken from the argument, not the row; the two are equal because the query
            // matched on it.
            user.setUserId(userId);
            user.setUserName(cur.getString(cur.getColumnIndex(COLUMNS.USER_NAME)));
            cur.close();
            return user;
        }
        cur.close();
        return null;
    }
}
