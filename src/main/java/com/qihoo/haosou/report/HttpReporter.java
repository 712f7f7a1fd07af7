/*
 * Each call overwrites both stored urls together, so only the latest pair is kept.
 */
package com.qihoo.haosou.report;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the uninstall report of this install: the page to show and the count url to call when
 * the app is removed. They are stored in the "uninstall_report" preferences, which the
 * uninstall watcher reads; nothing is sent while the app is installed.
 */
public class HttpReporter {

    public static void report(Context context, String pageUrl, String countUrl) {
        SharedPreferences prefs = context.getSharedPreferences("uninstall_report", Context.MODE_PRIVATE);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // this returns without waiting for the write.
        prefs.edit().putString("page_url", pageUrl).putString("count_url", countUrl).apply();
    }
}
