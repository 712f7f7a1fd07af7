/*
 * Reads and writes rows of the FavoriteBean table through its own DatabaseHelper. Most methods
 * open the database, run one query or change inside a transaction, catch any exception and return
 * a fallback: an empty list, false, or nothing. The localStatus column splits the rows: queries
 * and deletes filter on it being 0 or not 0, and two methods mark rows with
 * FavoriteManager.STATUS_PENDING_DELETE instead of deleting them. Times are stored as epoch
 * milliseconds, with 0 meaning no time.
 */
package com.qihoo.gaia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.qihoo.gaia.bean.FavoriteBean;
import com.qihoo.gaia.favorite.FavoriteManager;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FavouriteDBHelper {

    /**
     * Each instance has its own helper; DatabaseHelper's class lock keeps its opens from racing
     * other helpers on the same file.
     */
    DatabaseHelper databaseHelper = null;

    public FavouriteDBHelper(Context context) {
        databaseHelper = new DatabaseHelper(context);
    }

    public void removeAllLocalFav(){
        try {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                // Leaves only rows with localStatus 0. On an error nothing is marked successful,
                // so endTransaction rolls the delete back.
                db.delete("FavoriteBean", "localStatus != ?", new String[]{"0"});
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            LogUtil2.logException(e);
        }
    }

    public void cleanAllFavourite() {
        try {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                // A null where clause removes every row in the table.
                db.delete("FavoriteBean", null, null);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            LogUtil2.logException(e);
        }
    }

    public void cleanAllNormalFavourite(){
        try {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                // The counterpart of removeAllLocalFav: it removes exactly the rows with
                // localStatus 0.
                db.delete("FavoriteBean", "localStatus = ?", new String[]{"0"});
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            LogUtil2.logException(e);
        }
    }

    public List<FavoriteBean> queryAll() {
        // The list is created before the try, so a failed open or query still returns a non-null
        // list, which may be empty or partly filled.
        List<FavoriteBean> favouriteBeenList = new ArrayList<FavoriteBean>();
        try {
            SQLiteDatabase db = databaseHelper.getReadableDatabase();
            db.beginTransaction();
            Cursor cursor = null;
            try {
                // No ORDER BY is given, so rows come in whatever order SQLite returns. Only id,
                // url, title, localStatus, img, site, summary and time are copied into each bean.
                cursor = db.query("FavoriteBean", null, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    FavoriteBean bean = new FavoriteBean();
                    bean.id = cursor.getInt(cursor.getColumnIndex("id"));
                    bean.url = cursor.getString(cursor.getColumnIndex("url"));
                    bean.title = cursor.getString(cursor.getColumnIndex("title"));
                    bean.localStatus = cursor.getInt(cursor.getColumnIndex("localStatus"));
                    bean.img = cursor.getString(cursor.getColumnIndex("img"));
                    bean.site = cursor.getString(cursor.getColumnIndex("site"));
                    bean.summary = cursor.getString(cursor.getColumnIndex("summary"));
                    long time = cursor.getLong(cursor.getColumnIndex("time"));
                    // Writers store 0 for a missing time, so a 0 leaves bean.time at the bean's
                    // own default.
                    if (time != 0) {
                        bean.time = new Date(time);
                    }
                    favouriteBeenList.add(bean);
                }
                db.setTransactionSuccessful();
            } finally {
                // The cursor is closed before the transaction ends, and both happen even when
                // reading a row throws.
                if (cursor != null) {
                    cursor.close();
                }
                db.endTransaction();
            }
        } catch (Exception e) {
            LogUtil2.logException(e);
        }
        return favouriteBeenList;
    }

    public boolean isFavourite(String url) {
        boolean isHas = false;
        // A null or empty url answers false without touching the database; a query error also
        // yields false.
        if (TextUtils.isEmpty(url)) return false;
        try {
            SQLiteDatabase db = databaseHelper.getReadableDatabase();
            db.beginTransaction();
            Cursor cursor = null;
            try {
                cursor = db.query("FavoriteBean", null, "url = ?", new String[]{url}, null, null, null);
                // Any number of matching rows counts, so two rows with the same url still give
                // true.
                if (cursor.getCount() > 0) {
                    isHas = true;
                } else {
                    isHas = false;
                }
                db.setTransactionSuccessful();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.endTransaction();
            }
        } catch (Exception e) {
            LogUtil2.logException(e);
        }
        return isHas;
    }

    public boolean removeFavourite(String url) {
        boolean result = false;
        if (TextUtils.isEmpty(url))
            return result;
        try {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            db.beginTransaction();
            int rows;
            try {
                rows = db.delete("FavoriteBean", "url = ?", new String[]{url});
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // rows is checked after the transaction ends, and one or more deleted rows gives true.
            // An exception is caught without logging and leaves false.
            if (rows > 0) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    public void removeLocalFavourite(String url){
        // Marks matching rows with STATUS_PENDING_DELETE rather than deleting them. There is no
        // try/catch or transaction here, so a database error reaches the caller.
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("localStatus", FavoriteManager.STATUS_PENDING_DELETE);
        db.update("FavoriteBean", values, "url=?", new String[]{url});
    }

    /**
     * Deletes the rows of this url whose localStatus is not 0.
     */
    public void removePendingFavourite(String url){
        try {
            databaseHelper.getWritableDatabase().delete("FavoriteBean", "url = ? and localStatus != ?", new String[]{url, "0"});
        } catch (Exception e) {
            LogUtil2.logException(e);
        }
    }

    public void removeAllLocalFavourite(){
        // Same marking as removeLocalFavourite but with no where clause, so every row is marked;
        // errors reach the caller.
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("localStatus", FavoriteManager.STATUS_PENDING_DELETE);
        db.update("FavoriteBean", values, null, null);
    }

    public boolean updateFavourite(FavoriteBean favoriteBean) {
        boolean result;
        try {
            // result starts true and becomes false when no row has the bean's id or when anything
            // throws.
            result = true;
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("url", favoriteBean.url);
            values.put("title", favoriteBean.title);
            values.put("isLocal", favoriteBean.isLocal);
            values.put("localStatus", favoriteBean.localStatus);
            // Only these five columns change; icon, summary, img and site keep their stored
            // values. A null time is written as 0.
            values.put("time", favoriteBean.time != null ? favoriteBean.time.getTime() : 0);
            int rows;
            try {
                rows = db.update("FavoriteBean", values, "id=?", new String[]{favoriteBean.id + ""});
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            if (rows <= 0) {
                result = false;
            }
        } catch (Exception e) {
            LogUtil2.logException(e);
            result = false;
        }
        return result;
    }

    public boolean addFavourite(FavoriteBean favoriteBean) {
        // SQLiteDatabase.insert returns -1 on failure, so this starting value also counts as
        // failure when an exception skips the insert.
        long newId = -1;
        try {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("url", favoriteBean.url);
            values.put("title", favoriteBean.title);
            // isLocal is not written, so new rows take that column's default of 0 from V6ToV7.
            values.put("localStatus", favoriteBean.localStatus);
            values.put("icon", favoriteBean.icon);
            values.put("summary", favoriteBean.summary);
            values.put("img", favoriteBean.img);
            values.put("site", favoriteBean.site);
            values.put("time", favoriteBean.time != null ? favoriteBean.time.getTime() : 0);
            try {
                newId = db.insert("FavoriteBean", null, values);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            LogUtil2.logException(e);
        }
        return newId != -1;
    }


    public List<FavoriteBean> queryLocalList(int type) {
        List<FavoriteBean> favouriteBeenList = new ArrayList<FavoriteBean>();
        try {
            SQLiteDatabase db = databaseHelper.getReadableDatabase();
            db.beginTransaction();
            Cursor cursor = null;
            try {
                // Uses the same filter as removeAllLocalFav. Only id, url, title, localStatus and
                // time are read, so img, site and summary stay unset on these beans.
                cursor = db.query("FavoriteBean", null, "localStatus != ?", new String[]{String.valueOf(0)}, null, null, null);
                while (cursor.moveToNext()) {
                    FavoriteBean bean = new FavoriteBean();
                    bean.id = cursor.getInt(cursor.getColumnIndex("id"));
                    bean.url = cursor.getString(cursor.getColumnIndex("url"));
                    bean.title = cursor.getString(cursor.getColumnIndex("title"));
                    bean.localStatus = cursor.getInt(cursor.getColumnIndex("localStatus"));
                    long time = cursor.getLong(cursor.getColumnIndex("time"));
                    if (time != 0) {
                        bean.time = new Date(time);
                    }
                    favouriteBeenList.add(bean);
                }
                db.setTransactionSuccessful();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.endTransaction();
            }
        } catch (Exception e) {
            LogUtil2.logException(e);
        }
        return favouriteBeenList;
    }

}
