/*
 * Stores boolean flags per app version in SharedPreferences. setGlobalFlag and clearGlobalFlag
 * write true or false with a blocking commit, and hasGlobalFlag reads the same key with false as
 * the default. Each of the three methods looks up the version code again through getVersionCode.
 */
package com.qihoo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Per-version boolean flags in the "GlobalFlag" preferences file. The key is flagName + "_" +
 * versionCode + "___public_util_global_flag": flagName "dex" at version 12 gives
 * "dex_12___public_util_global_flag". A new version code therefore starts with every flag unset.
 */
public class GlobalFlagUtil {

	/**
	 * Returns the installed package's versionCode, or 0 when the package manager cannot find the
	 * app's own package name. In that case the flags fall under a key such as
	 * flagName_0___public_util_global_flag.
	 */
	public static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
    public static final void setGlobalFlag(Context context, String flagName){
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("GlobalFlag",Context.MODE_PRIVATE);
        String key = flagName + "_" + getVersionCode(context) + "_" + "__public_util_global_flag";
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(key, true);
        // commit blocks until the value is written to disk, unlike apply, which writes in the
        // background.
        edit.commit();
    }
    
    public static final void clearGlobalFlag(Context context, String flagName){
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("GlobalFlag",Context.MODE_PRIVATE);
        String key = flagName + "_" + getVersionCode(context) + "_" + "__public_util_global_flag";
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // Writes false instead of removing the key; hasGlobalFlag returns false either way,
        // because false is also its default.
        edit.putBoolean(key, false);
        edit.commit();
    }
    
    /**
     * A key that was never written reads as false, so every flag starts out unset for the current
     * version code.
     */
    public static final boolean hasGlobalFlag(Context context, String flagName){
        return context.getApplicationContext().getSharedPreferences("GlobalFlag",Context.MODE_PRIVATE)
        		.getBoolean(flagName + "_" + getVersionCode(context) + "_"+ "__public_util_global_flag", false);
    }	
}
