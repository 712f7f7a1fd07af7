/*
 * Static facade that writes "method: message" lines through com.qihoo.smart.videoplayer.Logger.
 * The Throwable overloads join tr by string concatenation, so only its toString (class and
 * message), not its stack trace, reaches the log.
 */
package com.qihoo.smart.base.util;

/**
 * Player log in the form "method: message", written through the video player's Logger.
 */
public class Logger {

    public static void info(String tag, String method, String msg) {
        com.qihoo.smart.videoplayer.Logger.info(tag, method + ": " + msg);
    }

    public static void info(String tag, String method, Throwable tr) {
        com.qihoo.smart.videoplayer.Logger.info(tag, method + ": " + tr);
    }

    public static void warn(String tag, String method, String msg) {
        com.qihoo.smart.videoplayer.Logger.warn(tag, method + ": " + msg);
    }

    public static void error(String tag, String method, String msg) {
        com.qihoo.smart.videoplayer.Logger.error(tag, method + ": " + msg);
    }

    public static void error(String tag, String method, String msg, Throwable tr) {
        // Example: error("LibraryLoader", "load", "cannot load the player", e) logs "load: cannot
        // load the player: " followed by e's class and message.
        com.qihoo.smart.videoplayer.Logger.error(tag, method + ": " + msg + ": " + tr);
    }
}
