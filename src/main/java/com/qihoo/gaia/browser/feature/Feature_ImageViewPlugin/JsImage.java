/*
 * Lets page JavaScript launch an image viewer reached through the APP_URL scheme. openApp and the
 * static openAppFromRemote build the same parameter map and hand it to SchemeJumper: a command, a
 * load type, the two caller strings, and the download directory as both cache and load path. The
 * static variant takes its Context as an argument and does not log.
 */
package com.qihoo.gaia.browser.feature.Feature_ImageViewPlugin;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.qihoo.gaia.favorite.DownloadPathManager;
import com.qihoo.gaia.intent.BaseJsInterface;
import com.qihoo.haosou.jump.SchemeJumper;
import com.qihoo.haosou.msearchpublic.util.Log;

import java.util.HashMap;

public class JsImage extends BaseJsInterface {
    private Context mContext;
    public static final String APP_URL = "qatlas://home/from=onebox";

    public JsImage(Context context) {
        mContext = context;
    }

    /**
     * Exposed to JavaScript; the boolean from openApp is dropped, so the page cannot tell whether
     * the jump succeeded.
     */
    @JavascriptInterface
    public void openFromImageView(String urlParam, String relateParam) {
        openApp(urlParam, relateParam);
    }

    public static boolean openAppFromRemote(Context context, String urlParam, String relateParam){
        boolean bRet = false;
        // An empty or null urlParam skips the jump and returns false; relateParam is passed
        // through unchecked.
        if (!TextUtils.isEmpty(urlParam)) {
            HashMap<String, String> objParams = new HashMap<String, String>();
            objParams.put("CMD_TYPE", "init;start");
            objParams.put("LOAD_TYPE", "NET");
            objParams.put("URL_PARAM", urlParam);
            objParams.put("RELATE_PARAM", relateParam);
            objParams.put("CACHE_PATH", DownloadPathManager.getDownloadDir());
            objParams.put("LOAD_PATH", DownloadPathManager.getDownloadDir());
            bRet = new SchemeJumper().openUrlWithParams(context, APP_URL, objParams);
        }
        return bRet;
    }

    public boolean openApp(String urlParam, String relateParam) {
        boolean bRet = false;
        if (!TextUtils.isEmpty(urlParam)) {
            Log.d("ImageView", "call from WebView OpenFromImageView:" + urlParam + ";" + relateParam);

            HashMap<String, String> objParams = new HashMap<String, String>();
            objParams.put("CMD_TYPE", "init;start");
            objParams.put("LOAD_TYPE", "NET");
            objParams.put("URL_PARAM", urlParam);
            objParams.put("RELATE_PARAM", relateParam);
            objParams.put("CACHE_PATH", DownloadPathManager.getDownloadDir());
            objParams.put("LOAD_PATH", DownloadPathManager.getDownloadDir());
            // Uses the Context given to the constructor.
            bRet = new SchemeJumper().openUrlWithParams(mContext, APP_URL, objParams);
        }

        return bRet;
    }
}
