/*
 * Process-wide singleton that tracks whether a plugin load is in progress and throttles repeated
 * opens; the delegate and forwarder classes route their callbacks here.
 */
package com.qihoo.haosou.jump;

import android.os.SystemClock;

import com.qihoo.haosou.msearchpublic.util.Log;
import com.qihoo.plugin.IPluginLoadListener;
import com.qihoo.plugin.bean.Plugin;

public class PluginLoadState implements IPluginLoadListener {

    private static final PluginLoadState instance = new PluginLoadState();

    private boolean loading;

    private long lastCallTime;

    public static PluginLoadState getInstance() {
        return instance;
    }

    public boolean isQmapUrl(String url) {
        if (url == null) return false;
        return url.startsWith("openapp://com.qihoo.msearch.qmap/");
    }

    /**
     * Stores the current uptime on every call, then reports whether the previous call came less
     * than 2000 ms earlier; e.g. calls at 1000 and 2500 ms are 1500 ms apart, so the second is
     * throttled.
     */
    public boolean isThrottled() {
        long now = SystemClock.uptimeMillis();
        boolean throttled = (now - lastCallTime) < 2000;
        lastCallTime = now;
        return throttled;
    }

    @Override
    public void onThrowException(String pluginId, Throwable exception) {
        // Start and progress set loading; error, exception and completion clear it, so the latest
        // callback decides.
        loading = false;
    }

    @Override
    public void onStart(String pluginId) {
        loading = true;
    }

    @Override
    public void onLoading(String pluginId, int percent) {
        loading = true;
    }

    @Override
    public void onError(String pluginId, int errorType) {
        loading = false;
    }

    @Override
    public void onComplete(String pluginId, Plugin plugin) {
        Log.debug("loadApkRemote::onComplete::tag=" + pluginId);
        loading = false;
    }

    public boolean isLoading() {
        return loading;
    }

}
