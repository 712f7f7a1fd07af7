/*
 * Persists the proxy's switch and verify id in the default shared preferences, and forwards setup,
 * the bypass list and webp quality to this package's native-backed ProxyManager. The calls that
 * reach into that proxy to configure it catch UnsatisfiedLinkError. A missing native library
 * therefore leaves a stored fallback or a disabled switch instead of a crash.
 */
package com.qihoo.gaia.shrpx_api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Settings of the local save-flow proxy, kept in the default preferences and handed to
 * ProxyManager. Applying the verify id is the last step of setting it up: it starts the proxy
 * and enables it.
 */
public class SettingsStore {

    private static SettingsStore instance;
    private final Context context;
    /**
     * This package's ProxyManager, the native-backed one, not com.qihoo.gaia.proxy.ProxyManager.
     */
    private final ProxyManager proxy;

    private SettingsStore(Context context) {
        this.context = context.getApplicationContext();
        this.proxy = ProxyManager.getInstance(context);
    }

    public static synchronized SettingsStore getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsStore(context);
        }
        return instance;
    }

    /**
     * Fetched on every call rather than cached. The shrpx_ keys live in the app's default
     * preferences file next to other settings.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setEnabled(boolean enabled) {
        // commit writes synchronously and blocks the calling thread until the write to disk
        // finishes.
        prefs().edit().putBoolean("shrpx_enabled", enabled).commit();
    }

    /** Whether the proxy is up and enabled. */
    public boolean isProxyEnabled() {
        // Running is checked first. A proxy that has not started reads false even when the stored
        // switch is still true from an earlier run.
        return proxy.isRunning() && prefs().getBoolean("shrpx_enabled", false);
    }

    public boolean isInitialized() {
        return proxy.isRunning();
    }

    public void setVerifyId(String verifyId) {
        prefs().edit().putString("shrpx_verify_id", verifyId).commit();
    }

    public String getVerifyId() {
        // An empty string when no id was ever stored.
        return prefs().getString("shrpx_verify_id", "");
    }

    /**
     * Left disabled when the native proxy library is not loaded.
     */
    public void applyVerifyId(String verifyId) {
        try {
            // The id is passed before the proxy starts. The switch is stored as on only if both
            // calls return normally.
            proxy.setMid(verifyId);
            proxy.startProxy(false);
            setEnabled(true);
        } catch (UnsatisfiedLinkError e) {
            setEnabled(false);
        }
    }

    /** Hosts (or url prefixes) that bypass the proxy. */
    public void addHost(String host) {
        try {
            proxy.addBlackList(host);
        } catch (UnsatisfiedLinkError e) {
            // no native proxy: nothing to bypass
        }
    }

    public String getWebpQuality() {
        return proxy.getWebpQuality();
    }

    /** Kept in "webp_quality" even when the native proxy is not loaded. */
    public void setWebpQuality(String quality) {
        try {
            proxy.setWebpQuality(quality);
        } catch (UnsatisfiedLinkError e) {
            // The fallback keeps the chosen quality in preferences. getWebpQuality reads only from
            // the proxy, never from this key.
            prefs().edit().putString("webp_quality", quality).commit();
        }
    }
}
