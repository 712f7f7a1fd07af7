/*
 * Static API-level checks: text zoom from API 14, JavaScript interfaces and the video bridges from
 * API 17, and plugin support as a new SdkCheck decides on each call.
 */
package com.qihoo.haosou.msearchpublic.util;

import android.os.Build;

import com.qihoo.haosou.jump.SdkCheck;

/**
 * What this Android version allows.
 */
public class CapabilityChecker {

    /** WebSettings.setTextZoom (API 14). */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /** addJavascriptInterface is safe from API 17 (only annotated methods are exposed). */
    public static boolean isJsInterfaceSafe() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /** The video page bridges are JavaScript interfaces too. */
    public static boolean isCapable() {
        // Shares the API 17 threshold, so changing isJsInterfaceSafe moves this check as well.
        return isJsInterfaceSafe();
    }

    /** The plugin framework needs the version SdkCheck asks for. */
    public static boolean isPluginSupported() {
        return new SdkCheck().isEnabled();
    }
}
