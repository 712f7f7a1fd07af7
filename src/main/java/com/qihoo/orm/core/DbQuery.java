/*
 * Minimal reflection mapper over SQLiteDatabase. FieldUtils supplies a class's column fields and
 * their column names. queryList fills a new instance from each cursor row, queryFirst takes the
 * first of those, and insert turns a DbTable's fields into ContentValues for its table. Only int
 * and long values are converted by type; every other value is read and written as text.
 */
package com.qihoo.orm.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qihoo.orm.reflect.FieldUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes DbTable rows by reflection over their column fields.
 */
public class DbQuery {

    /**
     * Loads every matching row before taking the first, and returns null when nothing matches.
     */
    public static <T> T queryFirst(SQLiteDatabase db, Class<T> clazz, String table, String where, String[] args) {
        List<T> list = queryList(db, clazz, table, where, args);
        return list.isEmpty() ? null : list.get(0);
    }

    public static <T> List<T> queryList(SQLiteDatabase db, Class<T> clazz, String table, String where, String[] args) {
        List<T> list = new ArrayList<T>();
        List<Field> fields = FieldUtils.getColumnFields(clazz);
        // Passing null for the columns selects all of them. No ordering is given, so rows come in
        // whatever order SQLite returns.
        Cursor c = db.query(table, null, where, args, null, null, null);
        try {
            while (c.moveToNext()) {
                // Needs a no-argument constructor the mapper can call. A failure there, or a field
                // that cannot be set, is rethrown as IllegalArgumentException.
                T obj = clazz.newInstance();
                for (Field f : fields) {
                    int index = c.getColumnIndex(FieldUtils.getColumnName(f));
                    // Missing columns and SQL NULLs are skipped, so those fields keep the values
                    // the constructor gave them.
                    if (index < 0 || c.isNull(index)) {
                        continue;
                    }
                    Class<?> type = f.getType();
                    if (type == int.class || type == Integer.class) {
                        f.set(obj, c.getInt(index));
                    } else if (type == long.class || type == Long.class) {
                        f.set(obj, c.getLong(index));
                    } else {
                        // Every other field type receives the column as a String.
                        f.set(obj, c.getString(index));
                    }
                }
                list.add(obj);
            }
        } catch (InstantiationException e) {
            throw new IllegalArgumentException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        } finally {
            // The cursor is closed on every path, including the rethrow.
            c.close();
        }
        return list;
    }

    public static int delete(SQLiteDatabase db, String table, String where, String[] args) {
        return db.delete(table, where, args);
    }

    public static long insert(SQLiteDatabase db, DbTable row) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : FieldUtils.getColumnFields(row.getClass())) {
                Object v = f.get(row);
                String column = FieldUtils.getColumnName(f);
                // A null field value writes an explicit NULL rather than leaving the column out,
                // so column defaults defined in the table do not apply.
                if (v == null) {
                    values.putNull(column);
                } else if (v instanceof Integer) {
                    values.put(column, (Integer) v);
                } else if (v instanceof Long) {
                    values.put(column, (Long) v);
                } else {
                    // Any other type is stored through toString; a Boolean true, for example,
                    // becomes the text true.
                    values.put(column, v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
        // insertOrThrow throws SQLException on failure instead of returning -1; on success it
        // returns the new row id.
        return db.insertOrThrow(row.getTabName(), null, values);
    }
}
