/*
 * Records visited pages in the HistorySearchBean table as display name, URL, time and an
 * app-search flag. Visits arrive as a NamePairEvent through onEventMainThread or directly through
 * addVisitHistory, which rewrites IM URLs and hands the pair to VisitHistoryTask. On a background
 * thread, _addVisitHistory deletes older rows with the same name or URL, inserts a row stamped
 * with the current time and posts a sticky NetworkChangeEvent. getQueryVisitHistory reads rows
 * newest first, and QueryVisitHistory sorts each into Today, Yesterday or Earlier for a listener.
 */
package com.qihoo.gaia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia._eventdefs.ApplicationEvents;
import com.qihoo.gaia._eventdefs.CountEvents;
import com.qihoo.gaia.bean.HistorySearchBean;
import com.qihoo.gaia.intent.DateHelper;
import com.qihoo.haosou._public.antifraud.AntiFraudDetector;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.msearchpublic.endpoint.SearchConfig;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchHistoryDBHelper {

    DatabaseHelper databaseHelper = null;

    public SearchHistoryDBHelper(Context context) {
       databaseHelper = new DatabaseHelper(context);
    }

    /**
     * update record by id
     * @param hsb
     * @return true if any row was updated
     */
    public boolean updateHistory(HistorySearchBean hsb) {

        int row = 0;
        try {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            db.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("displayName", hsb.displayName);
            // A null time is stored as 0; otherwise the Date is stored as epoch milliseconds,
            // which getQueryVisitHistory turns back into a Date.
            values.put("time", hsb.time == null ? 0 : hsb.time.getTime());
            values.put("url",  hsb.url);
            // The flag is stored as 1 or 0 and read back as true only for 1.
            values.put("isAppSearch", hsb.isAppSearch ? 1 : 0);
            row = db.update("HistorySearchBean", values, "id=?",
                    new String[] {  hsb.id+ "" });
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        } catch (Exception ex) {
            LogUtil2.logException(ex);
        }

        if (row <= 0) {
            return false;
        } else {
            return true;
        }

    }
    public boolean remove(HistorySearchBean hsb) {

        int row = 0;
        try {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            db.beginTransaction();
            // Matches on the id as a decimal string; the result reports whether such a row
            // existed.
            row=db.delete("HistorySearchBean", "id=?",
                    new String[] { hsb.id+ "" });
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        } catch (Exception ex) {
            LogUtil2.logException(ex);
        }

        if (row <= 0) {
            return false;
        } else {
            return true;
        }

    }
    public boolean cleanAllHistory() {

        int row=0;
        try {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            db.beginTransaction();
            // A null where clause deletes every row; an empty table gives 0 and a false result.
            row=db.delete("HistorySearchBean",null,null);
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        } catch (Exception ex) {
            LogUtil2.logException(ex);
        }

        if (row <= 0) {
            return false;
        } else {
            return true;
        }

    }

    public interface QueryListener {
        /**
         * Called once per row, in the newest-first order of getQueryVisitHistory.
         */
        void OnQuery(HistoryDate date, HistorySearchBean bean);
    }

    public enum HistoryDate {
        Today(), Yesterday(), Earlier();
    }
    
    /**
     * Today is tested before Yesterday, and any other time falls to Earlier. The rows are read
     * even when listener is null; only the callbacks are skipped.
     */
    public void QueryVisitHistory(QueryListener listener) {

        List<HistorySearchBean> list = getQueryVisitHistory();
        for (HistorySearchBean bean : list) {
            HistoryDate hd = HistoryDate.Earlier;
            if (DateHelper.isToday(bean.time)) {
                hd = HistoryDate.Today;
            } else if (DateHelper.isYesterday(bean.time)) {
                hd = HistoryDate.Yesterday;
            }

            if (listener != null)
                listener.OnQuery(hd, bean);
        }
    }

    protected void _addVisitHistory(String displayName, String url) {
        // Both name and URL must be non-empty, or the visit is dropped.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(displayName)) {
            return;
        }
        try {
            AntiFraudDetector ver = AntiFraudDetector.getInstance(QihooApplication.getInstance().getApplicationContext());

            // When the detector is enabled, the value from restoreUrl is used only to find old
            // rows to delete; the inserted row keeps url as given.
            String deUrl = url;
            if (ver.isEnabled()) {
                deUrl = ver.restoreUrl(deUrl);
            }
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            db.beginTransaction();
            // Deleting rows that share either the name or the URL keeps one entry per page, so a
            // revisit moves to the top of the time-ordered list instead of appearing twice.
            db.delete("HistorySearchBean","displayName=? or url=?",new String[]{
                displayName,deUrl
            });
            ContentValues values = new ContentValues();
            values.put("isAppSearch", 0);
            values.put("displayName", displayName);
            values.put("url", url);
            values.put("time", System.currentTimeMillis());
            db.insert("HistorySearchBean", null, values);
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
            // Posted only after the transaction has been committed and the database closed; any
            // earlier exception skips it.
            QEventBus.getEventBus().postSticky(new ApplicationEvents.NetworkChangeEvent());
        } catch (Exception ex) {
            LogUtil2.logException(ex);
        }
    }

    /**
     * e.first is taken as the display name and e.second as the URL; a null event is ignored.
     */
    public void onEventMainThread(CountEvents.NamePairEvent e) {
        if (e != null)
            addVisitHistory(e.first, e.second);
    }

    public void addVisitHistory(String displayName, String url) {
        // For such URLs every occurrence of SearchConfig.imUrl is removed and the display name
        // becomes SearchConfig.blockedMessage.
        if (!TextUtils.isEmpty(url) && url.startsWith(SearchConfig.imUrl)) {
            url = url.replace(SearchConfig.imUrl, "");
            displayName = SearchConfig.blockedMessage;
        }

        // A new task is created per visit, since an AsyncTask instance can be executed only once.
        VisitHistoryTask visitHistory = new VisitHistoryTask();
        if (visitHistory != null) {
            visitHistory.execute(new String[] { displayName, url });
        }
    }

    public List<HistorySearchBean> getQueryVisitHistory() {
        List<HistorySearchBean> list = new ArrayList<HistorySearchBean>();
        try {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            db.beginTransaction();
            Cursor c = db.query("HistorySearchBean", null, null, null, null, null, "time desc");

            HistorySearchBean hsb = null;
            while (c.moveToNext()) {

                hsb = new HistorySearchBean();
                hsb.id = c.getInt(c.getColumnIndex("id"));
                hsb.isAppSearch = (c.getInt(c.getColumnIndex("isAppSearch")) == 1);
                hsb.url = c.getString(c.getColumnIndex("url"));
                hsb.displayName = c.getString(c.getColumnIndex("displayName"));
                long time = c.getLong(c.getColumnIndex("time"));
                hsb.time = new Date(time);

                list.add(hsb);
            }
            c.close();
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        } catch (Exception ex) {
            LogUtil2.logException(ex);
        }
        return list;
    }

    public class VisitHistoryTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            // Only a name and URL pair is written; any other number of params does nothing.
            if (params.length == 2) {
                _addVisitHistory(params[0], params[1]);
            }

            return null;
        }
    }

}
