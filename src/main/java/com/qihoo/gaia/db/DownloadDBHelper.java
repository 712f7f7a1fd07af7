/*
 * Maps DownloadBean fields to columns of the DownloadBean table through the DatabaseHelper it
 * creates: createOrUpdate writes a bean and getAllDownloads rebuilds beans from rows. All deletes
 * go through one private helper that takes a where clause. Every database error is caught and
 * logged, so callers see a no-op or a partial list instead of an exception.
 */
package com.qihoo.gaia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qihoo.gaia.download.DownloadBean;
import com.qihoo.gaia.download.DownloadState;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Access to the DownloadBean table; rows are keyed by the bean's uuid. Errors are logged.
 */
public class DownloadDBHelper {

    /**
     * Every method gets its database from this helper on each call.
     */
    DatabaseHelper databaseHelper = null;

    public DownloadDBHelper(Context context) {
        databaseHelper = new DatabaseHelper(context);
    }

    /**
     * Updates the row with the bean's uuid, or inserts one when there is none.
     */
    public void createOrUpdate(DownloadBean bean) {
        // A bean without a uuid has no key to match, so nothing is written.
        if (bean == null || bean.uuid == null) return;
        try {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("count", bean.count);
            values.put("speed", bean.speed);
            values.put("current", bean.current);
            // The state is stored by enum name, or null when unset; getAllDownloads reads a null
            // back as Pause.
            values.put("downloadState", bean.downloadState == null ? null : bean.downloadState.name());
            values.put("url", bean.url);
            values.put("filePath", bean.filePath);
            values.put("fileName", bean.fileName);
            values.put("mimeType", bean.mimeType);
            values.put("userAgent", bean.userAgent);
            // A null time is stored as 0, which reads back as the epoch date, not as null.
            values.put("time", bean.time == null ? 0 : bean.time.getTime());
            values.put("uuid", bean.uuid.toString());
            values.put("cookies", bean.cookies);
            values.put("referer", bean.referer);
            // The update runs first, and a row is inserted only when no row has this uuid; the new
            // row id is then written into bean.id. If the insert fails it returns -1, and that
            // becomes the id.
            if (db.update("DownloadBean", values, "uuid = ?", new String[]{bean.uuid.toString()}) == 0) {
                bean.id = (int) db.insert("DownloadBean", null, values);
            }
        } catch (Exception e) {
            LogUtil2.logException(e);
        }
    }

    public void deleteCompletedAll() {
        delete("downloadState = ?", new String[]{DownloadState.Complete.name()});
    }

    public void deleteUnCompletedAll() {
        // The IS NULL test is needed because SQL's != never matches NULL, so rows with no state
        // would otherwise survive.
        delete("downloadState IS NULL OR downloadState != ?", new String[]{DownloadState.Complete.name()});
    }

    public void deleteDownload(DownloadBean bean) {
        if (bean == null || bean.uuid == null) return;
        delete("uuid = ?", new String[]{bean.uuid.toString()});
    }

    private void delete(String where, String[] args) {
        try {
            // Errors are logged and swallowed, so a failed delete looks the same as a successful
            // one to the caller.
            databaseHelper.getWritableDatabase().delete("DownloadBean", where, args);
        } catch (Exception e) {
            LogUtil2.logException(e);
        }
    }

    /**
     * Oldest first; never null.
     */
    public List<DownloadBean> getAllDownloads() {
        List<DownloadBean> list = new ArrayList<DownloadBean>();
        Cursor c = null;
        try {
            // Passing null columns selects every column, so getColumnIndex below finds each field
            // by name.
            c = databaseHelper.getReadableDatabase().query("DownloadBean", null, null, null, null, null, "id asc");
            while (c.moveToNext()) {
                DownloadBean bean = new DownloadBean();
                bean.id = c.getInt(c.getColumnIndex("id"));
                bean.count = c.getLong(c.getColumnIndex("count"));
                bean.speed = c.getLong(c.getColumnIndex("speed"));
                bean.current = c.getLong(c.getColumnIndex("current"));
                String state = c.getString(c.getColumnIndex("downloadState"));
                // A null state becomes Pause. A name that is not a DownloadState constant makes
                // valueOf throw, which ends the loop and returns the rows read so far.
                bean.downloadState = state == null ? DownloadState.Pause : DownloadState.valueOf(state);
                bean.url = c.getString(c.getColumnIndex("url"));
                bean.filePath = c.getString(c.getColumnIndex("filePath"));
                bean.fileName = c.getString(c.getColumnIndex("fileName"));
                bean.mimeType = c.getString(c.getColumnIndex("mimeType"));
                bean.userAgent = c.getString(c.getColumnIndex("userAgent"));
                bean.time = new Date(c.getLong(c.getColumnIndex("time")));
                String uuid = c.getString(c.getColumnIndex("uuid"));
                // A row with a null uuid is given a random one in memory only; the row itself
                // keeps null.
                bean.uuid = uuid == null ? UUID.randomUUID() : UUID.fromString(uuid);
                bean.cookies = c.getString(c.getColumnIndex("cookies"));
                bean.referer = c.getString(c.getColumnIndex("referer"));
                list.add(bean);
            }
        } catch (Exception e) {
            LogUtil2.logException(e);
        } finally {
            // The cursor is closed on both the normal and the error path.
            if (c != null) c.close();
        }
        return list;
    }
}
