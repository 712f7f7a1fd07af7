// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): no Weibo client or login here; it signs
// nobody in. Only the members this project calls.
package com.sina.weibo.sdk.utils;

import android.util.Log;

/** Stand-in: the SDK's log helper. */
public class LogUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
