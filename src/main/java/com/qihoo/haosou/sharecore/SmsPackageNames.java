/*
 * A list of SMS app package names, kept as a public static array with no methods; callers compare
 * against or iterate over its four entries.
 */
package com.qihoo.haosou.sharecore;

/**
 * Lower-case parts of package or class names that mark an SMS app among the ACTION_SEND
 * handlers. ShareActivity gives the matching entry itself to setPackage, so each is a whole
 * package name.
 */
public class SmsPackageNames {
    public static String[] packages = {
            "com.android.mms",
            "com.google.android.apps.messaging",
            "com.samsung.android.messaging",
            "com.android.messaging",
    };
}
