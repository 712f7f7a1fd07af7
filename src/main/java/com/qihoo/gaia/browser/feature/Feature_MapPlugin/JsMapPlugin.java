/*
 * Gives pages a JavaScript-callable hook for when a map route is used. If the manifest handler
 * finds the map plugin's app info, the hook preloads the plugin once per instance by opening a
 * navigate/preload scheme URI. Otherwise it records the click in shared preferences. Then, if more
 * than 30 MB is free and the device is on Wi-Fi, it asks the plugin manager and the pull-data
 * manager to refresh. In that missing-plugin path, calls that come within 2 seconds of the last
 * accepted one are dropped.
 */
package com.qihoo.gaia.browser.feature.Feature_MapPlugin;

import android.content.Context;
import android.os.StatFs;
import android.os.SystemClock;
import android.webkit.JavascriptInterface;

import com.qihoo.gaia.intent.BaseJsInterface;
import com.qihoo.gaia.plugin.MyPluginManager;
import com.qihoo.gaia.update.PullDataManager;
import com.qihoo.haosou.jump.SchemeJumper;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.haosou.msearchpublic.util.NetworkUtil2;
import com.qihoo.plugin.manifest.ManiFestUpdateHandler;

import java.io.File;

public class JsMapPlugin extends BaseJsInterface {

    private Context mContext;
    private static final String TAG = "JsMapPlugin";
    /**
     * Created on the first preload; once it is non-null, later calls on this instance skip the
     * preload.
     */
    private SchemeJumper openAppUtils;

    public JsMapPlugin(Context context){

        this.mContext = context;
    }

    @JavascriptInterface
    public void onMapRoutineUsed() {
        if (mContext == null) {
            return;
        }

        boolean isMapPluginExist = false;

        // The plugin counts as present only when the manifest handler returns non-null app info.
        isMapPluginExist = ManiFestUpdateHandler.getInstance().getPluginAppInfo(mContext,"") != null;
        LogUtil2.debug("MapPlugin", "isMapPluginExist:" + isMapPluginExist);

        if (isMapPluginExist){

            if (openAppUtils == null){
                openAppUtils = new SchemeJumper();
                String uri = "openapp://com.qihoo.msearch.qmap/navigate?action=preload";
                openAppUtils.openWithFilter(mContext, uri, null);
            }
        }else {
            // uptimeMillis is monotonic, so wall-clock changes do not affect the 2000 ms debounce.
            // For example, with calls at 1000 and 2500 ms, the second is dropped and mLastTime
            // stays 1000.
            long now = SystemClock.uptimeMillis();
            if(now - mLastTime < 2000) {
                return;
            }
            mLastTime = now;
            // MODE_MULTI_PROCESS plus a synchronous commit let other processes that read
            // map_plugin see the flag right after this call.
            mContext.getSharedPreferences("map_plugin", Context.MODE_MULTI_PROCESS).edit().putBoolean("map_routine_clicked", true).commit();

            boolean isInternalSpaceEnough = getInternalFreeSize(mContext) > 30;
            boolean isWifi = NetworkUtil2.isWifi(mContext);

            LogUtil2.debug("MapPlugin", String.format("isInternalSpaceEnough:%s,isWifi=%s", isInternalSpaceEnough, isWifi));
            if (getInternalFreeSize(mContext) > 30 && NetworkUtil2.isWifi(mContext)) {
                // Failures from either refresh call are logged and swallowed, so the JavaScript
                // call does not throw back into the page.
                try {
                    MyPluginManager.getInstance().notifyUpdateConfig(mContext, null);
                    PullDataManager.getInstance().pullData(false, false);
                } catch (Exception e) {
                    LogUtil2.error(TAG, e.toString());
                }
            }
        }
    }


    /**
     * Uptime of the last accepted missing-plugin call. It starts at 0, so the first call always
     * passes the debounce.
     */
    private long mLastTime;
    /**
     * Returns whole free megabytes on the filesystem that holds files/plugin. It creates the
     * directory first so StatFs gets an existing path. Example: 10,000 free blocks of 4096 bytes
     * is 40,960,000 bytes; divided by 1024 twice, that is 39 after truncation.
     */
    public static long getInternalFreeSize(Context context) {
        File file = new File(context.getFilesDir(), "plugin");
        if(!file.exists()) {
            file.mkdirs();
        }
        StatFs fs = new StatFs(file.getPath());
        long blockSize = fs.getBlockSize();
        long freeBlocks = fs.getAvailableBlocks();
        long l = freeBlocks * blockSize / 1024 / 1024;
        return l;
    }

}
