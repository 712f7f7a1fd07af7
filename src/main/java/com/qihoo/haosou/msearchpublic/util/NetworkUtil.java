/*
 * Static network and API-level checks. The network calls go through a ConnectivityMonitor obtained
 * for the given context, or for AppContextHolder's context when that is null, which is how the
 * no-argument forms work. The other checks compare Build.VERSION.SDK_INT with fixed API levels or
 * defer to CapabilityChecker.
 */
package com.qihoo.haosou.msearchpublic.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.qihoo.haosou._public.app.AppContextHolder;
import com.qihoo.haosou._public.network.ConnectivityMonitor;

/**
 * Network state (through ConnectivityMonitor) and the Android versions the notification and
 * plugin features need.
 */
public class NetworkUtil {

    private static ConnectivityMonitor monitor(Context context) {
        // A null context falls back to AppContextHolder's context, so isNetworkAvailable() and
        // isWifi() work without one.
        return ConnectivityMonitor.getInstance(context != null ? context : AppContextHolder.getContext());
    }

    /** "WIFI", "2G", "3G", "4G", or "UnKnown" when there is no (known) connection. */
    public static String getNetworkType(Context context) {
        ConnectivityMonitor m = monitor(context);
        String type = m.getNetworkType();
        if (ConnectivityMonitor.NETWORK_WIFI.equals(type)) {
            return "WIFI";
        }
        if (ConnectivityMonitor.NETWORK_MOBILE.equals(type)) {
            // Strips the "mobile_" prefix and upper-cases the rest, so a value such as "mobile_4g"
            // becomes "4G"; a value without the prefix is only upper-cased.
            return m.getMobileNetworkType().replace("mobile_", "").toUpperCase();
        }
        // Any other monitor value maps to "UnKnown", and callers comparing strings need that exact
        // casing.
        return "UnKnown";
    }

    public static boolean isNetworkAvailable(Context context) {
        return monitor(context).isNetworkAvailable();
    }

    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(null);
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isAvailable(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isWifi(Context context) {
        return monitor(context).isWifiConnected();
    }

    public static boolean isWifi() {
        return isWifi(null);
    }

    public static boolean isWifiConnected(Context context) {
        return isWifi(context);
    }

    /** A build that is not debuggable. */
    public static boolean isReleaseBuild(Context context) {
        // Reads the manifest's debuggable flag, the same flag that LogUtil2.init uses to turn on
        // debug logging.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }

    /** The plugin service can run here. */
    public static boolean isEnabled() {
        return CapabilityChecker.isPluginSupported();
    }

    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /** Expanded notification views and priorities (API 16). */
    public static boolean isSupported() {
        // Uses the same API 16 threshold as isJellyBeanOrLater, so changing one changes both.
        return isJellyBeanOrLater();
    }

    /** Buttons inside a notification (API 11). */
    public static boolean isMultiModeSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isBarcodeSupported() {
        // Shares the API 11 threshold with isMultiModeSupported.
        return isMultiModeSupported();
    }
}
