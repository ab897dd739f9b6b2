/*
 * Runs SQL against the main database reached through rcDatabase. It reads rows into objects or a
 * map, bulk-inserts with replacement, and copies a table row by row between two databases through
 * an optional filter. Every method except queryMap is synchronized on the helper, so those calls
 * run one at a time per instance. Errors are printed and swallowed, so callers get null, partial
 * results or a rolled-back insert instead of an exception.
 */
package com.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obtalin.model.SongInfo;
import com.obtalin.util.BackupManager.BackupFilter;

import java.util.ArrayList;
import java.util.HashMap;

public class DbHelper {
    public static DbHelper instance;

    /**
     * Supplies the connections for every method except copyTable, which takes both databases as
     * arguments, so it must be set before those methods are called.
     */
    public RcDatabase rcDatabase;

    public ThreadDbHandler threadDbHandler;

    /**
     * Appends the numeric id straight into the query, so id 5 gives "select * from melody where
     * _id=5;". Returns the first mapped row, or null when the query failed or matched nothing.
     */
    public final synchronized SongInfo getSongById(int id) {
        StringBuffer sql = new StringBuffer()
                .append("select * from melody")
                .append(" where _id=").append(id)
                .append(";");
        ArrayList<SongInfo> list = this.queryList(SongInfo.class, sql.toString());
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.get(0);
    }

    /**
     * Replaces any existing row that collides on a unique or primary key. If any insert throws,
     * the transaction is never marked successful, and endTransaction rolls back every row of the
     * batch. With no values it commits an empty transaction.
     */
    public final synchronized void insertAll(
            final String tableName, ContentValues... allValues) {
        SQLiteDatabase db = rcDatabase.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContentValues values : allValues) {
                db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            //设置数据库事务是成功的
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            //置事务结束函数,判断是否当时事务是成功的提交事务，不成功则回滚事务
            db.endTransaction();
        }
    }

    /**
     * The table must exist in both databases with compatible columns. Each column is read with
     * getString and bound as text, and a null column stays null. The filter can drop a whole row
     * or rewrite one value before insertion.
     */
    public final synchronized void copyTable(SQLiteDatabase fromDb, SQLiteDatabase toDb, String tableName,
                                        BackupFilter filter) {
        String sql = "select * from " + tableName + ";";
        Cursor cursor = null;
        try {
            cursor = fromDb.rawQuery(sql, null);
            // An empty table leaves toDb untouched.
            if (cursor != null && cursor.getCount() != 0 && !cursor.isClosed()) {
                int columnCount;
                ContentValues values;
                while (cursor.moveToNext()) {
                    if (filter != null) {
                        boolean needNext = filter.shouldSkip(cursor);
                        if (needNext) {
                            continue; //next
                        }
                    }
                    columnCount = cursor.getColumnCount();
                    values = new ContentValues();
                    for (int i=0; i<columnCount; i++) {
                        String key = cursor.getColumnName(i);
                        String value = cursor.getString(i);
                        if (filter != null) value = filter.filterValue(key, value);
                        values.put(key, value);
                    }
                    // No transaction wraps the loop, so rows inserted before an exception stay in
                    // toDb.
                    toDb.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if(cursor != null && !cursor.isClosed()) {
                try {
                    cursor.close();
                } catch (Exception e2) {

                }
            }
        }
    }

    /**
     * Builds one T per row through its no-argument constructor and cursorToObject. Returns an
     * empty list when nothing matches, and null when the query, instantiation or mapping fails,
     * discarding rows already built.
     */
    public final synchronized <T extends CursorToObject> ArrayList<T> queryList(Class<T> clazz, final String sql) {
        SQLiteDatabase db = this.rcDatabase.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.isClosed()) {
                return null;
            }
            ArrayList<T> list = new ArrayList<T>(cursor.getCount());
            while (cursor.moveToNext()) {
                // clazz needs an accessible no-argument constructor; otherwise newInstance throws
                // and the method returns null.
                T tb = clazz.newInstance();
                tb.cursorToObject(cursor);
                list.add(tb);
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    /**
     * Reads only the first row, as column name to string value, or returns null when the query
     * fails or matches nothing. getColumnIndex returns the first match, so columns that share a
     * name collapse into one key holding the first one's value.
     */
    public final HashMap<String, String> queryMap(String sql) {
        //查询获得游标
        SQLiteDatabase db = rcDatabase.getReadableDatabase();
        Cursor cursor = null;
        HashMap<String, String> map = null;
        try {
            cursor = db.rawQuery(sql, null);
            //判断游标是否为空
            if (cursor != null && cursor.moveToFirst()) {
                map = new HashMap<String, String>();
                //遍历游标
                for (String key : cursor.getColumnNames()) {
                    map.put(key, cursor.getString(cursor.getColumnIndex(key)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return map;
    }


    /**
     * Implemented by row classes that queryList fills. cursorToObject should only read the current
     * row, because queryList itself advances and closes the cursor.
     */
    public interface CursorToObject {

        void cursorToObject(Cursor cursor);

    }


    /**
     * Declares no methods.
     */
    public interface IDbReplacer {

    }

}
