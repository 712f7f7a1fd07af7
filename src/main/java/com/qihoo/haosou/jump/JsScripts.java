/*
 * Builds javascript: URL strings that declare page variables: the package list last built by
 * AppPackageCache.refreshAsync (an empty string before then), and the session and novel tokens,
 * each in single quotes.
 */
package com.qihoo.haosou.jump;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.haosou.msearchpublic.util.NovelTokenUtil;

public class JsScripts {

    public static String getPackageListScript() {
        if (TextUtils.isEmpty(AppPackageCache.packageListScript)) return "";
        return AppPackageCache.packageListScript;
    }

    public static String getMseTokenScript() {
        return "javascript:var mse_token='" + SessionToken.getToken() + "';";
    }

    public static String getNovelTokenScript(Context androidContext) {
        return "javascript:var Androidnovel_token='" + NovelTokenUtil.getToken(androidContext) + "';";
    }

}
