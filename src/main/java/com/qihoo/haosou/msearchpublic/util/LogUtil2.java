/*
 * Static logger over android.util.Log whose many methods all reduce to print at a fixed priority,
 * using either the caller's tag or one computed from the stack. Two switches gate output: enabled
 * silences everything, and logEnabled also lets verbose, debug and info through. init turns
 * logEnabled on for debuggable builds, and setDebugEnabled can change it later. Queries are logged
 * apart from this through logQuery, and failed assertions go through check.
 */
package com.qihoo.haosou.msearchpublic.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * The app's logger, on top of android.util.Log. Debug-level output shows in debug mode only;
 * warnings and errors always show.
 */
public class LogUtil2 {
    private static final String TAG = "haosou";

    /** Debug mode: debug-level output, hidden settings. */
    public static boolean logEnabled = false;
    /** Logs every query sent from the search box (and hands it to QueryLogger). */
    public static boolean queryLogEnabled = false;
    /** Any output at all. */
    private static boolean enabled = true;

    public static void init(Context context) {
        // This only switches debug on; a non-debuggable build leaves an earlier
        // setDebugEnabled(true) in place.
        if (context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            logEnabled = true;
        }
    }

    public static boolean isDebug() {
        return logEnabled;
    }

    /** Automatic update checks stay off while debugging. */
    public static boolean isUpdateBlocked() {
        return logEnabled;
    }

    public static void setDebugEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static StackTraceElement getCaller(int depth) {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        // Depth counts frames from getCaller itself (0); clamping to the last index returns the
        // outermost frame instead of throwing when the depth is too large.
        return trace[Math.min(depth, trace.length - 1)];
    }

    public static String getTag(StackTraceElement e) {
        if (e == null) {
            return TAG;
        }
        String cls = e.getClassName();
        return cls.substring(cls.lastIndexOf('.') + 1) + "." + e.getMethodName() + ":" + e.getLineNumber();
    }

    /**
     * This is correct only when called directly from a public LogUtil2 method; any extra wrapper
     * in between shifts the frame and tags a different method.
     */
    private static String callerTag() {
        // 0 getCaller, 1 callerTag, 2 the LogUtil2 method, 3 its caller
        return getTag(getCaller(3));
    }

    private static String text(Object msg) {
        if (msg instanceof Throwable) {
            // A Throwable is logged with its full stack trace; anything else, including null, goes
            // through String.valueOf, so null prints "null".
            return Log.getStackTraceString((Throwable) msg);
        }
        return String.valueOf(msg);
    }

    private static void print(int priority, String tag, Object msg) {
        // VERBOSE, DEBUG and INFO are below WARN, so they need logEnabled as well; every priority
        // needs enabled.
        if (!enabled || (priority < Log.WARN && !logEnabled)) {
            return;
        }
        Log.println(priority, tag == null ? TAG : tag, text(msg));
    }

    // debug level
    public static void d(String tag, Object msg) { print(Log.DEBUG, tag, msg); }
    /**
     * The tagless forms walk the stack on every call, even when print then drops the message.
     */
    public static void debug(Object msg) { print(Log.DEBUG, callerTag(), msg); }
    public static void debug(String tag, Object msg) { print(Log.DEBUG, tag, msg); }
    public static void debugWithTag(String tag, Object msg) { print(Log.DEBUG, tag, msg); }
    public static void log(Object msg) { print(Log.DEBUG, callerTag(), msg); }
    public static void log(String tag, Object msg) { print(Log.DEBUG, tag, msg); }
    public static void logDebug(Object msg) { print(Log.DEBUG, callerTag(), msg); }
    public static void logDebug(String tag, Object msg) { print(Log.DEBUG, tag, msg); }
    public static void logMessage(Object msg) { print(Log.DEBUG, callerTag(), msg); }
    public static void logWithTag(String tag, Object msg) { print(Log.DEBUG, tag, msg); }
    public static void logTag(String tag, Object msg) { print(Log.DEBUG, tag, msg); }
    public static void logTrace(Object msg) { print(Log.DEBUG, callerTag(), msg); }
    public static void logTrace(String tag, Object msg) { print(Log.DEBUG, tag, msg); }
    public static void trace(String tag, Object msg) { print(Log.DEBUG, tag, msg); }
    public static void verbose(Object msg) { print(Log.VERBOSE, callerTag(), msg); }
    public static void verbose(String tag, Object msg) { print(Log.VERBOSE, tag, msg); }

    // info level
    public static void i(Object msg) { print(Log.INFO, callerTag(), msg); }
    public static void info(Object msg) { print(Log.INFO, callerTag(), msg); }
    public static void info(String tag, Object msg) { print(Log.INFO, tag, msg); }
    public static void logInfo(Object msg) { print(Log.INFO, callerTag(), msg); }
    public static void logInfo(String tag, Object msg) { print(Log.INFO, tag, msg); }

    /**
     * Only queryLogEnabled decides here, not logEnabled or enabled; when it is on, the query is
     * written at INFO with tag "query" and also passed to QueryLogger.
     */
    public static void logQuery(Object query) {
        if (queryLogEnabled) {
            Log.i("query", String.valueOf(query));
            QueryLogger.getInstance().setQuery(String.valueOf(query));
        }
    }

    // warnings and errors
    public static void warn(Object msg) { print(Log.WARN, callerTag(), msg); }
    public static void warn(String tag, Object msg) { print(Log.WARN, tag, msg); }
    public static void e(String tag, Object msg) { print(Log.ERROR, tag, msg); }
    public static void error(Object msg) { print(Log.ERROR, callerTag(), msg); }
    public static void error(String tag, Object msg) { print(Log.ERROR, tag, msg); }
    public static void logError(Object msg) { print(Log.ERROR, callerTag(), msg); }
    public static void logError(String tag, Object msg) { print(Log.ERROR, tag, msg); }
    /**
     * Pass the Throwable itself, not its message, so that text prints the stack trace.
     */
    public static void logException(Object e) { print(Log.ERROR, callerTag(), e); }
    public static void logException(String tag, Object e) { print(Log.ERROR, tag, e); }
    public static void printException(Object e) { print(Log.ERROR, callerTag(), e); }
    public static void wtf(String tag, Object msg) { print(Log.ASSERT, tag, msg); }

    // assertions: a failed one is logged with the stack that led to it
    public static void assertTrue(boolean condition) { check(condition, "assertion failed"); }
    public static void assertTrue(boolean condition, String msg) { check(condition, msg); }
    public static void logAssert(boolean condition, String msg) { check(condition, msg); }
    public static void check(boolean condition) { check(condition, "check failed"); }

    /**
     * This bypasses print, so a failed check is logged even when enabled is off; nothing is
     * thrown, and the AssertionError only supplies the stack.
     */
    public static void check(boolean condition, String msg) {
        if (!condition) {
            Log.e(TAG, msg, new AssertionError(msg));
        }
    }

    /** Times a piece of work; stop() logs and returns the elapsed milliseconds. */
    public static class Timer {
        private long startTime;

        public static Timer create() {
            Timer timer = new Timer();
            timer.start();
            return timer;
        }

        public void start() {
            startTime = System.nanoTime();
        }

        public long stop() {
            // Integer division truncates: 2,999,999 ns reports 2 ms. stop does not reset
            // startTime, so a second stop measures from the same start.
            long elapsed = (System.nanoTime() - startTime) / 1000000L;
            // This is logged at debug level under tag "Timer", so it shows only in debug mode, but
            // the value is returned either way.
            debug("Timer", "elapsed " + elapsed + " ms");
            return elapsed;
        }
    }

    /** Marks a place in the code: logs where it was called from. */
    public static class Logger {
        public static void log() {
            // Depth 2 here is the caller of Logger.log (0 is getCaller, 1 is log), unlike
            // callerTag's 3; the resulting tag becomes the message itself.
            debug("Logger", getTag(getCaller(2)));
        }
    }
}
