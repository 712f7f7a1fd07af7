/*
 * Reads device and app identity data: version code and name, a hashed verify id, IMEI and IMSI,
 * build fingerprint and model, and the labels of installed apps. getVerifyId keeps its result both
 * in a static field and in the default shared preferences. The id is therefore computed once from
 * IMEI, Android id and serial number and reused across process restarts. Telephony reads sit in
 * try blocks because they can throw, for example without the phone-state permission.
 */
package com.qihoo.haosou.msearchpublic.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.qihoo.haosou._public.app.AppContextHolder;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.List;

/**
 * 设备相关的工具类
 */
public class DeviceUtils {

    /**
     * Empty means not yet loaded; once set, nothing in this class clears it.
     */
    private static String cachedVerifyId = "";

    /**
     * 获得版本Code
     */
    public static int getAppVersionCode() {
        return AppContextHolder.getVersionCode();
    }

    /**
     * 获取版本Name
     */
    public static String getAppVersionName() {
        return AppContextHolder.getVersionName();
    }

    public static String getVerifyId(Context context)
    {
        String strVerifyId = "";

        // Lookup order is memory, then the "verifyId" preference, then a fresh hash; a null
        // context returns "" without touching the cache, so a later call with a context still
        // fills it.
        if (!TextUtils.isEmpty(cachedVerifyId)) {
            strVerifyId = cachedVerifyId;
        } else if (null == context) {
            strVerifyId = "";
        } else {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String deviceNo = preferences.getString("verifyId", "");
            if (!TextUtils.isEmpty(deviceNo)) {
                strVerifyId = deviceNo;
                cachedVerifyId = strVerifyId;
            } else {
                String imei = getImei(context);
                String androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                String serialNo = getSerialNo();
                // A null part is concatenated as the text "null", so the hash always has input.
                strVerifyId = md5(imei + androidId + serialNo);
                cachedVerifyId = strVerifyId;
                // apply writes in the background; the static cache already answers reads before
                // the write lands.
                preferences.edit().putString("verifyId", cachedVerifyId).apply();
            }
        }
        return strVerifyId;
    }

    public static final String getImei(Context context) {
        if (context != null) {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                try {
                    if(!TextUtils.isEmpty(tm.getDeviceId())){
                        return tm.getDeviceId();
                    }
                } catch (Exception e) {
                    LogUtil2.logException(e);
                }
            }
        }
        // Returned when there is no context, no telephony service, an empty device id, or an
        // exception.
        return "ACME_DEFAULT_IMEI";
    }


    /**
     * Calls the non-public android.os.SystemProperties.get through reflection with key ro.serialno
     * and default ""; any failure is logged, and the result is never null.
     */
    private static String getSerialNo() {
        String serialNo = null;
        try {
            final Class<?> systemPropertiesClass = Class
                    .forName("android.os.SystemProperties");
            if (systemPropertiesClass != null) {
                final Method get = systemPropertiesClass.getMethod("get",
                        String.class, String.class);
                if (get != null) {
                    serialNo = (String) get.invoke(systemPropertiesClass,
                            "ro.serialno", "");
                }
            }
        } catch (Exception e) {
            LogUtil2.logException(e);
        }
        return serialNo == null ? "" : serialNo;
    }


    /**
     * Hex-encodes the MD5 digest as 32 lowercase characters, two per byte: a byte of -1 becomes
     * 255 and is written ff, and a value of 10 gets a leading zero to give 0a. Returns null when
     * hashing throws, including for a null input; psd is encoded with the platform default
     * charset.
     */
    public static String md5(String psd) {
        String result = null;
        try {
            // 创建一个提供信息摘要算法的对象，初始化为md5算法对象
            MessageDigest md = MessageDigest.getInstance("MD5");

            // 计算后获得字节数组
            byte[] bytes = md.digest(psd.getBytes());

            // 把数组每一字节（一个字节占八位）换成16进制连成md5字符串
            StringBuffer buf = new StringBuffer("");

            for (int offset = 0; offset < bytes.length; offset++) {
                int i = bytes[offset];

                if (i < 0) {
                    i += 256;
                }

                if (i < 16) {
                    buf.append("0");
                }

                buf.append(Integer.toHexString(i));
            }

            result = buf.toString();

        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Returns the IMEI followed by the IMSI, with a null part turned into "". The result is
     * "unknown" when both are empty, and "" for a null context or when reading the IMEI throws.
     */
    public static String getDeviceKey(Context context) {
        if (context == null) {
            return "";
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei;
        String imsi;
        try {
            imei = telephonyManager.getDeviceId();//获取IMEI码
        } catch (Exception e) {
            LogUtil2.logException(e);
            return "";
        }

        imsi = telephonyManager.getSubscriberId();//获取IMSI码
        if (imei == null) {
            imei = "";
        }
        if (imsi == null) {
            imsi = "";
        }
        String key = imei + imsi;
        if (TextUtils.isEmpty(key)) {
            key = "unknown";
        }
        return key;
    }

    public static String getBuildFingerprint(){
        String fingerprint = Build.FINGERPRINT;
        // TextUtils.isEmpty also catches null, so replaceAll never runs on a null value.
        if(TextUtils.isEmpty(fingerprint)){
            fingerprint = "";
        }
        fingerprint = fingerprint.replaceAll(" ", "");
        return fingerprint;
    }

    public static String getBuildModel(){
        String model = Build.MODEL;
        if(TextUtils.isEmpty(model)){
            model = "";
        }
        model = model.replaceAll(" ", "");
        return model;
    }

    /**
     * Joins the label of every installed package with commas, leaving a trailing comma after the
     * last one; with no packages the result is "". Labels are loaded one at a time, so the cost
     * grows with the number of packages.
     */
    public static String getInstalledAppNames() {
        List<PackageInfo> installedPackages = AppContextHolder.getContext().getPackageManager().getInstalledPackages(0);
        String resultString = "";
        for (int i = 0; i < installedPackages.size(); i++) {
            PackageInfo packageInfo = installedPackages.get(i);
            String appName = packageInfo.applicationInfo.loadLabel(AppContextHolder.getContext().getPackageManager()).toString();
            resultString = resultString + appName + ",";
        }
        return resultString;
    }
}
