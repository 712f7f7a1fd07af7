/*
 * Static get and put helpers over the app's default SharedPreferences. The instance is fetched
 * lazily from AppContextHolder on first use and then reused. Every write uses commit, which blocks
 * the calling thread until the disk write finishes and returns whether it succeeded.
 */
package com.qihoo.haosou.msearchpublic.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.qihoo.haosou._public.app.AppContextHolder;

/**
 * SharedPreferences 管理类
 *
 */
public class PrefUtils {

    private static SharedPreferences prefs;

    /**
     * AppContextHolder must already hold a context by the first call.
     */
    private static SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        }
        return prefs;
    }

    /**
     * xml中设置字符串类型值
     */
    public static boolean putString(String key, String value) {
        SharedPreferences.Editor edit = getPrefs().edit();
        try {
            edit.putString(key, value);
        } catch (Exception e) {
            edit.putString(key, value);
            LogUtil2.logException(e);
        }
        return edit.commit();
    }

    /**
     * xml中获取字符串类型值
     *
     * @param defValue 默认值
     */
    public static String getString2(String key, String defValue) {
        // Falls back to defValue when the read throws, for example when the key holds a value of
        // another type.
        String value = defValue;
        try {
            value = getPrefs().getString(key, defValue);
        } catch (Exception e) {
            LogUtil2.logException(e);
        }

        return value;
    }

    /**
     * xml中设置整型类型值
     */
    public static boolean putInt(String key, int value) {
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putInt(key, value);
        return edit.commit();
    }

    /**
     * xml中获取整形类型值
     *
     * @param defValue 默认值
     */
    public static int getInt2(String key, int defValue) {
        // Unlike getString2, a type mismatch here is not caught and propagates to the caller.
        return getPrefs().getInt(key, defValue);
    }

    /**
     * xml中设置长整型类型值
     */
    public static boolean putLong(String key, long value) {
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putLong(key, value);
        return edit.commit();
    }

    /**
     * xml中获取长整形类型值
     *
     * @param defValue 默认值
     */
    public static long getLong2(String key, long defValue) {
        return getPrefs().getLong(key, defValue);
    }

    /**
     * xml中设置布尔值
     */
    public static boolean putBoolean(String key, Boolean value) {
        SharedPreferences.Editor edit = getPrefs().edit();
        // value is a boxed Boolean and is unboxed here, so passing null throws.
        edit.putBoolean(key, value);
        return edit.commit();
    }

    /**
     * xml中获取布尔类型值
     *
     * @param defValue 默认值
     */
    public static boolean getBoolean2(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    /**
     * Removing a key that is not there still commits and returns the commit result.
     */
    public static boolean remove(String key) {
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.remove(key);
        return edit.commit();
    }
}
