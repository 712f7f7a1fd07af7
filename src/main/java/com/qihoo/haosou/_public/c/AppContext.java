/*
 * Holds process-wide static state: the application context, the current query and its count, page
 * URL, referrer, source and current activity. Each setter replaces the stored value and each
 * getter returns whatever was last set, or the initial default. There is no synchronization, so
 * threads writing and reading these fields are not coordinated.
 */
package com.qihoo.haosou._public.c;

import android.app.Activity;
import android.content.Context;

import com.qihoo.haosou._public.h.ServiceHelper;

public class AppContext {

    /**
     * Null until setContext is called, so getContext returns null before then.
     */
    private static Context context;
    private static ServiceHelper helper = null;
    /**
     * The strings start out empty rather than null, so a read before any setter runs returns empty
     * text.
     */
    private static String query = "";
    private static int count = 0;
    private static String pageUrl = "";
    private static String referrer = "";
    private static String source = "";
    private static boolean debugEnabled = false;
    private static Activity activity = null;
    private static boolean autoRestore = true;

    public static Context getContext() {
        return context;
    }

    public static void setContext(final Context ctx) {
        context = ctx;
    }

    public static String getQuery() {
        return query;
    }

    /**
     * Query and count have only this joint setter, so they are always replaced together.
     */
    public static void setQueryAndCount(final String query, final int count) {
        AppContext.query = query;
        AppContext.count = count;
    }

    public static int getCount() {
        return count;
    }

    public static void setPageUrl(final String pageUrl) {
        AppContext.pageUrl = pageUrl;
    }

    public static void setReferrer(final String referrer) {
        AppContext.referrer = referrer;
    }

    public static String getReferrer() {
        return referrer;
    }

    public static String getPageUrl() {
        return pageUrl;
    }

    public static void setSource(final String source) {
        AppContext.source = source;
    }

    public static String getSource() {
        return source;
    }

    public static void setHelper(final ServiceHelper helpr) {
        helper = helpr;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(final Activity act) {
        activity = act;
    }
}
