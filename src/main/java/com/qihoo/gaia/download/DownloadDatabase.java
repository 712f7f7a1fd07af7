/*
 * Makes one process-wide DownloadDBHelper from the application context on the first getInstance
 * call. add and delete only forward to createOrUpdate and deleteDownload.
 */
package com.qihoo.gaia.download;

import android.content.Context;

import com.qihoo.gaia.db.DownloadDBHelper;

/**
 * The download table seen from the download screens and the download receiver: add writes or
 * refreshes a record, delete removes it.
 */
public class DownloadDatabase extends DownloadDBHelper {

    private static DownloadDatabase instance;

    private DownloadDatabase(Context context) {
        super(context);
    }

    public static synchronized DownloadDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton holds no activity.
            instance = new DownloadDatabase(context.getApplicationContext());
        }
        return instance;
    }

    public void add(DownloadBean bean) {
        createOrUpdate(bean);
    }

    public void delete(DownloadBean bean) {
        deleteDownload(bean);
    }
}
