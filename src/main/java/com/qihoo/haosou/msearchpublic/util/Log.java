/*
 * Plugin-side logger with two outputs per call. The first is the ILog handler, or android.util.Log
 * when no handler is set; the second is an appended line in the file named by setLogFilePath.
 * Debug and info reach android.util.Log only in LogUtil2 debug mode, while warnings and errors
 * always do. Handler and path are plain statics, read on every call without locking.
 */
package com.qihoo.haosou.msearchpublic.util;

import com.qihoo.plugin.ILog;

import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log of the plugin side: goes to the handler the app sets (else to android.util.Log), and is
 * also appended to a file once a log file is set.
 */
public class Log {
    private static final String TAG = "haosou";
    private static ILog handler;
    private static String logFilePath;

    public static void setLogHandler(ILog logHandler) {
        handler = logHandler;
    }

    public static void setLogFilePath(String path) {
        logFilePath = path;
    }

    public static boolean isDebugMode() {
        return LogUtil2.isDebug();
    }

    public static void d(String tag, String msg) {
        if (handler != null) {
            handler.d(tag, msg);
        } else if (isDebugMode()) {
            android.util.Log.d(tag, msg);
        }
        // The file line is written whether or not the message was shown, so once a path is set the
        // file also holds debug lines outside debug mode.
        toFile("D", tag, msg);
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void debug(String msg) {
        d(TAG, msg);
    }

    public static void print(String msg) {
        d(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (handler != null) {
            handler.i(tag, msg);
        } else if (isDebugMode()) {
            android.util.Log.i(tag, msg);
        }
        toFile("I", tag, msg);
    }

    public static void w(String tag, String msg) {
        if (handler != null) {
            handler.w(tag, msg);
        } else {
            android.util.Log.w(tag, msg);
        }
        toFile("W", tag, msg);
    }

    public static void e(String tag, String msg) {
        if (handler != null) {
            handler.e(tag, msg);
        } else {
            android.util.Log.e(tag, msg);
        }
        toFile("E", tag, msg);
    }

    /**
     * Being synchronized keeps lines from concurrent threads from interleaving. The file is opened
     * in append mode and closed for each line, and any I/O error drops that line silently.
     */
    private static synchronized void toFile(String level, String tag, String msg) {
        if (logFilePath == null) {
            return;
        }
        FileWriter writer = null;
        try {
            new java.io.File(logFilePath).getParentFile().mkdirs();
            writer = new FileWriter(logFilePath, true);
            // Each line has the form "MM-dd HH:mm:ss.SSS L/tag: msg".
            writer.write(new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                    + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (Exception ignored) {
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
