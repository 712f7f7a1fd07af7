/*
 * Delegates to NetworkChecker.isPluginReady, which also sets NetworkChecker.pluginDir as a side
 * effect.
 */
package com.qihoo.smart.common.util;

import android.content.Context;

public class PluginUtils {

    public static boolean isReady(Context context, String key) {
        return NetworkChecker.isPluginReady(context, key);
    }
}
