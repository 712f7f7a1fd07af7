/*
 * Forwards each call to an inherited PluginStartupStore method, so the startup time, the start
 * notice and the loaded version all go through that one store.
 */
package com.qihoo.haosou.plugin.base;

import android.content.Context;

/**
 * PluginStartupStore under the names the jump code and the application use.
 */
public class PluginInitializer extends PluginStartupStore {

    /** Records the plugin process start time. */
    public static void initialize(Context context) {
        saveStartupTime(context);
    }

    /** Tells the plugin manager (com.qihoo.gaia.plugin.start.notify) that a plugin starts. */
    public static void prepare(Context context) {
        notifyPluginStart(context);
    }

    /** Remembers the app version a plugin was loaded under. */
    public static void onPluginLoaded(Context context, String tag) {
        saveVersionName(context, tag);
    }

    /**
     * Despite its name, this returns the startup time that initialize records, not any update
     * time.
     */
    public static long getLastUpdateTime(Context context) {
        return getStartupTime(context);
    }
}
