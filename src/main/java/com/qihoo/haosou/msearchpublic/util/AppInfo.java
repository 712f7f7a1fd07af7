/*
 * Static renames over DeviceUtils plus Build values, and getClientInfo, which joins the version,
 * version code, user id, model and OS release into one query-string-like line.
 */
package com.qihoo.haosou.msearchpublic.util;

import android.content.Context;
import android.os.Build;

/**
 * The device and version facts of DeviceUtils, under the names the reports use.
 */
public class AppInfo extends DeviceUtils {

    public static String getVersionName() {
        return getAppVersionName();
    }

    public static int getVersionCode() {
        return getAppVersionCode();
    }

    public static String getDeviceId(Context context) {
        return getImei(context);
    }

    public static String getUserId(Context context) {
        return getVerifyId(context);
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPhoneModel() {
        // An absent Build.MODEL gives "" rather than null.
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String getDeviceModel() {
        return getPhoneModel();
    }

    public static String getDeviceFingerprint() {
        return getBuildFingerprint();
    }

    /** version, user, model and Android version in one line. */
    public static String getClientInfo(Context context) {
        // Values are joined in a fixed order with no URL encoding, for example
        // version=2.1&code_version=21&userid=u&phone_type=M1&os=4.4; phone_type comes from
        // getBuildModel, not getPhoneModel.
        return "version=" + getVersionName() + "&code_version=" + getVersionCode()
                + "&userid=" + getUserId(context) + "&phone_type=" + getBuildModel()
                + "&os=" + getOsVersion();
    }
}
