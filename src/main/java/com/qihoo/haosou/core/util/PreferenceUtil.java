/*
 * Adds save, a renamed putString, to PrefHelper's static preference helpers; everything else is
 * inherited unchanged.
 */
package com.qihoo.haosou.core.util;

import android.content.Context;

import com.qihoo.haosou.core.floatwindow.PrefHelper;

/**
 * The "float_pref" preferences under the name the app uses; the store is PrefHelper's.
 */
public class PreferenceUtil extends PrefHelper {

    public static void save(Context context, String key, String value) {
        putString(context, key, value);
    }
}
