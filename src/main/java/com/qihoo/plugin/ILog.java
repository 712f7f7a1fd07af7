/*
 * Contract for a replacement log backend; each method mirrors an android.util.Log call and returns
 * an int, as those do. The framework's Log forwards its tagged v, d, i, w and e calls here once a
 * handler is set.
 */
package com.qihoo.plugin;

/**
 * Log sink of the plugin framework; set with com.qihoo.plugin.core.Log.setLogHandler.
 */
public interface ILog {
    int v(String tag, String msg);

    int v(String tag, String msg, Throwable tr);

    int d(String tag, String msg);

    int d(String msg);

    int d(String tag, String msg, Throwable tr);

    int i(String tag, String msg);

    int i(String msg);

    int i(String tag, String msg, Throwable tr);

    int w(String tag, String msg);

    int w(String tag, String msg, Throwable tr);

    int w(String tag, Throwable tr);

    int e(String tag, String msg);

    int e(Throwable tr);

    int e(String msg, Throwable tr);

    int e(String tag, String msg, Throwable tr);

    int wtf(String tag, String msg);

    int wtf(String tag, Throwable tr);

    int wtf(String tag, String msg, Throwable tr);

    int wtf(int level, String tag, String msg, Throwable tr, boolean system);

    int wtfStack(String tag, String msg);
}
