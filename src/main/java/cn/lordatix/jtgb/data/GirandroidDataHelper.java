/*
 * Generic data-access base for GiraObject subclasses. A subclass names its table and key columns
 * and converts between rows and objects, and this class builds insert, update, delete, upsert and
 * lookup calls from those hooks. Rows are keyed by the integer id column when idColumnName() is
 * non-null, otherwise by the uuid column. When both hooks return null, writes give null or -1 and
 * lookups give null.
 */
package cn.lordatix.jtgb.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.GirandroidDatabase;

import gira.domain.GiraObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;

/**@功能:实现相应的数据库增删改查的接口
 * 
 *
 * @param <T>
 */
/*
 * 1.SimpleDateFormat 是 Java 中一个以与语言环境有关的方式来格式化和解析
 *   日期的具体类。日期格式化，将java.util.Date转换为文本字符串。
 *                 解析，文本字符串转换为 java.util.Date对象。
 */
public abstract class GirandroidDataHelper<T extends GiraObject> {
    /**
     * Gives eight digits (year, month, day) with no separators; TIME_FORMATTER gives six 24-hour
     * digits, and DATE_TIME_FORMATTER joins the two with a space. All three are single static
     * instances shared by every caller.
     */
    public static SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("yyyyMMdd");           //date 的格式
    public static SimpleDateFormat TIME_FORMATTER = new SimpleDateFormat("HHmmss");             //time的格式
    public static SimpleDateFormat DATE_TIME_FORMATTER = new SimpleDateFormat("yyyyMMdd HHmmss");
    protected GirandroidDatabase database = null;

    /**获得对应的数据库
     * @param application 数据库所在的应用环境
     */
    public GirandroidDataHelper(GirandroidApplication application) {
        // The database comes from the application, and every operation asks it for a readable or
        // writable handle on each call.
        this.database = application.getDatabase();
    }

    /**数据库插入
     * 
     *功    能:向数据库插入相应的数据
     * 参数说明: 
     * 描述对象
     * 返回值说明: 插入成功返回该对象，否则返回 null
     * <br>
     */
    public T insert(T object) {
        T result = null;

        SQLiteDatabase db = database.getWritableDatabase();

        // The id column is checked first, so a subclass that names both keys is always handled by
        // id.
        if (idColumnName() != null) {
            // SQLiteDatabase.insert returns the new row id, or -1 on error. The same object is
            // returned on success, and no new id is written back into it.
            long id = db.insert(tableName(), idColumnName(), object2Cv(object));
            if (id != -1)
                result = object;
        } else if (uuidColumnName() != null) {
            long rid = db.insert(tableName(), uuidColumnName(), object2Cv(object));
            // In this branch success means a positive row id, whereas the id branch accepts any
            // value other than -1.
            if (rid > 0)
                result = object;
        }
        return result;
    }

    /**
     * Upserts all objects in one transaction. Each object is first updated by its key, and only
     * inserted when the update changed zero rows. An object that writes nothing leaves count
     * short, so the whole batch is rolled back and null is returned. For example, with three
     * objects where one insert fails, count is 2, so nothing is kept. A null input returns null
     * without opening the database.
     */
    public Collection<T> bulkInsertOrUpdate(Collection<T> objects) {
        int count = 0;

        if (objects != null) {
            int size = objects.size();

            SQLiteDatabase db = database.getWritableDatabase();
            db.beginTransaction();
            try {

            for (T object : objects) {
                if (idColumnName() != null) {
                    int cnt = db.update(tableName(), object2Cv(object), idColumnName() + "=?", new String[]{String.valueOf(object.getId())});
                    if (cnt == 0) {
                        long rid = db.insert(tableName(), idColumnName(), object2Cv(object));
                        if (rid != -1)
                            count++;
                    } else
                        count++;
                } else if (uuidColumnName() != null) {
                    int cnt = db.update(tableName(), object2Cv(object), uuidColumnName() + "=?", new String[]{object.getUuid()});
                    if (cnt == 0) {
                        long rid = db.insert(tableName(), uuidColumnName(), object2Cv(object));
                        if (rid != -1)
                            count++;
                    } else
                        count++;
                }
            }

            // An empty collection gives size 0 and count 0, so an empty transaction commits and
            // the empty collection is returned.
            if (count == size) {
                db.setTransactionSuccessful();
            } else
                objects = null;

            } finally {
                // endTransaction commits only if setTransactionSuccessful was called; otherwise it
                // rolls back, including when an exception escapes the loop.
                db.endTransaction();
            }
            return objects;
        } else
            return objects;
    }

    /**
     * Returns the number of rows changed, 0 when no row matches the key, and -1 when neither key
     * column is named.
     */
    public int update(T object) {
        int result = -1;
        if (idColumnName() != null) {
            SQLiteDatabase db = database.getWritableDatabase();

            //4个参数，第一个是table参数，第二个是values参数，第三个是whereClause参数，第四个是whereArgs参数。
            result = db.update(tableName(), object2Cv(object), idColumnName() + "=?", new String[]{String.valueOf(object.getId())});
        } else if (uuidColumnName() != null) {
            SQLiteDatabase db = database.getWritableDatabase();

            result = db.update(tableName(), object2Cv(object), uuidColumnName() + "=?", new String[]{object.getUuid()});
        }

        return result;
    }

    /**
     * Same return rule as update: rows deleted, 0 on no match, -1 when the subclass names no key
     * column.
     */
    public int delete(T object) {
        int result = -1;

        if (idColumnName() != null) {
        	
            SQLiteDatabase db = database.getWritableDatabase();
            result = db.delete(tableName(), idColumnName() + "=?", new String[]{String.valueOf(object.getId())});
        } else if (uuidColumnName() != null) {
            SQLiteDatabase db = database.getWritableDatabase();
            result = db.delete(tableName(), uuidColumnName() + "=?", new String[]{object.getUuid()});
        }

        return result;
    }

    /**
     * A null projection fetches every column so cursor2Object can read any of them; only the first
     * matching row is mapped.
     */
    public T findById(long id) {
        T result = null;
        if (idColumnName() != null) {
            SQLiteDatabase db = database.getReadableDatabase();
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables(tableName());

            Cursor cursor = null;
            try {
                cursor = queryBuilder.query(db, null, idColumnName() + "=?", new String[]{String.valueOf(id)}, null, null, null);
                if ((cursor != null) && cursor.moveToFirst()) {
                    result = cursor2Object(cursor);
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns null when the subclass has no uuid column or no row matches.
     */
    public T findByUuid(String uuid) {
        T result = null;

        if (uuidColumnName() != null) {
            SQLiteDatabase db = database.getReadableDatabase();
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables(tableName());

            Cursor cursor = null;
            try {
                cursor = queryBuilder.query(db, null, uuidColumnName() + "=?", new String[]{uuid}, null, null, null);
                if ((cursor != null) && cursor.moveToFirst()) {
                    result = cursor2Object(cursor);
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }

        return result;
    }

    /**按条件查找
     * 功    能:查出满足条件的所有行，没有时返回空列表
     */
    protected ArrayList<T> query(String selection, String[] selectionArgs, String orderBy) {
        ArrayList<T> result = new ArrayList<T>();
        Cursor cursor = null;
        try {
            cursor = database.getReadableDatabase().query(tableName(), null, selection, selectionArgs, null, null, orderBy);
            // moveToNext starts before the first row, so each row is mapped in order, and an empty
            // result gives an empty list.
            while (cursor.moveToNext()) {
                result.add(cursor2Object(cursor));
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Called with the cursor already on a row; the calling method moves and closes the cursor, so
     * the mapper must do neither.
     */
    public abstract T cursor2Object(Cursor cursor);

    /**将对象转换成对应的 ContentValues
     * 
     * @param t
     * 
     */
    public abstract ContentValues object2Cv(T t);

    /**
     * Used as given in SQL text and query builders, so it must be a plain table name.
     */
    protected abstract String tableName();

    /**
     * Returning null switches every operation to the uuid column.
     */
    protected abstract String idColumnName();

    /**
     * Only consulted when idColumnName() returns null.
     */
    protected abstract String uuidColumnName();

}
