/*
 * Declares accessors for readable and writable SQLite databases, with the same signatures
 * SQLiteOpenHelper provides.
 */
package cn.lordatix.jtgb.fm927.service.dao;

import android.database.sqlite.SQLiteDatabase;

/**
 * 定义数据库接口，用于获取读写两个数据库
 */
public interface IDbHelper {
    public abstract SQLiteDatabase getReadableDatabase();

    public abstract SQLiteDatabase getWritableDatabase();
}
