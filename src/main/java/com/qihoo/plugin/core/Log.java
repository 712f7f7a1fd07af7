/*
 * Static front for framework logging: each method tries the single static handler first and falls
 * back to android.util.Log, returning whatever the chosen backend returns.
 */
package com.qihoo.plugin.core;

import com.qihoo.plugin.ILog;

/**
 * Logging of the plugin framework. Messages go to the handler set by the host, or to
 * android.util.Log while none is set.
 */
public class Log {

    /**
     * One handler for all threads and callers in the process; while it is null, android.util.Log
     * is used.
     */
    private static ILog handler;

    /**
     * A handler set here receives every later call, and passing null restores the android.util.Log
     * fallback.
     */
    public static void setLogHandler(ILog log) {
        handler = log;
    }

    public static int v(String tag, String msg) {
        return handler != null ? handler.v(tag, msg) : android.util.Log.v(tag, msg);
    }

    public static int d(String tag, String msg) {
        return handler != null ? handler.d(tag, msg) : android.util.Log.d(tag, msg);
    }

    public static int i(String tag, String msg) {
        return handler != null ? handler.i(tag, msg) : android.util.Log.i(tag, msg);
    }

    public static int w(String tag, String msg) {
        return handler != null ? handler.w(tag, msg) : android.util.Log.w(tag, msg);
    }

    public static int e(String tag, String msg) {
        return handler != null ? handler.e(tag, msg) : android.util.Log.e(tag, msg);
    }

    public static int e(String tag, String msg, Throwable tr) {
        return handler != null ? handler.e(tag, msg, tr) : android.util.Log.e(tag, msg, tr);
    }
}
