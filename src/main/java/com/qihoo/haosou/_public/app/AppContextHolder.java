/*
 * Static fields are filled by setters and read from anywhere. init and setActivity pass the same
 * objects on to AppContext, so the two holders stay in step only while callers use these methods.
 * The version and channel strings start empty and versionCode starts at zero until set.
 * getCurrentContext and getChannel choose between two fields at read time.
 */
package com.qihoo.haosou._public.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.qihoo.haosou._public.c.AppContext;
import com.qihoo.haosou.msearchpublic.config.AppConstants;

/**
 * Holds the application context, the current activity, the version and the channel for the shared
 * code. It also feeds AppContext, on which HttpManager builds its request queue.
 */
public class AppContextHolder {
    private static Context context;
    private static Activity activity;
    private static String versionName = "";
    private static int versionCode;
    private static String channel = "";
    private static String defaultChannel = "";
    private static String baseChannel = "";

    /**
     * Call once from the Application before getContext is used. It also stamps the start time in
     * whole seconds, so 12,345,678 ms becomes 12,345.
     */
    public static void init(Application app) {
        context = app;
        AppContext.setContext(app);
        AppConstants.startTimeSeconds = System.currentTimeMillis() / 1000;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Null clears the front activity, so getCurrentContext falls back to the application. The
     * activity is held here until it is replaced.
     */
    public static void setActivity(Activity act) {
        activity = act;
        AppContext.setActivity(act);
    }

    /** The activity in front, else the application. */
    public static Context getCurrentContext() {
        return activity != null ? activity : context;
    }

    public static void setVersion(String name, int code) {
        versionName = name;
        versionCode = code;
    }

    public static String getVersionName() {
        return versionName;
    }

    public static int getVersionCode() {
        return versionCode;
    }

    public static void setChannel(String value) {
        channel = value;
    }

    public static void setDefaultChannel(String value) {
        defaultChannel = value;
    }

    public static void setBaseChannel(String value) {
        baseChannel = value;
    }

    public static String getChannel() {
        // An unset or empty channel yields defaultChannel: channel "" with default "d" gives "d".
        // With neither set, the result is empty.
        return TextUtils.isEmpty(channel) ? defaultChannel : channel;
    }

    /** The channel the package was built with (the asset default). */
    public static String getLs() {
        return baseChannel;
    }
}
