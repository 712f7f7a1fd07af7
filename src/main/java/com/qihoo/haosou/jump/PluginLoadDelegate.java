/*
 * Plugin load listener built on DefaultPluginLoadListenner. It forwards every load callback and
 * query to the PluginLoadState singleton, so it shares the loading flag and throttle clock with
 * PluginLoadForwarder and every UrlOpener. UrlOpener.tryOpenPlugin hands it to PluginOpenFilter
 * when opening qmap URLs.
 */
package com.qihoo.haosou.jump;

import com.qihoo.plugin.DefaultPluginLoadListenner;
import com.qihoo.plugin.bean.Plugin;

public class PluginLoadDelegate extends DefaultPluginLoadListenner {

    public PluginLoadDelegate() {
        // Set in the constructor, so every instance is non-manual before it reaches
        // PluginOpenFilter.
        setManual(false);
    }

    public boolean isQmapUrl(String url) {
        return PluginLoadState.getInstance().isQmapUrl(url);
    }

    public boolean isThrottled() {
        return PluginLoadState.getInstance().isThrottled();
    }

    @Override
    public void onThrowException(String pluginId, Throwable exception) {
        PluginLoadState.getInstance().onThrowException(pluginId, exception);
    }

    @Override
    public void onStart(String pluginId) {
        PluginLoadState.getInstance().onStart(pluginId);
    }

    @Override
    public void onLoading(String pluginId, int percent) {
        PluginLoadState.getInstance().onLoading(pluginId, percent);
    }

    @Override
    public void onError(String pluginId, int errorType) {
        PluginLoadState.getInstance().onError(pluginId, errorType);
    }

    @Override
    public void onComplete(String pluginId, Plugin plugin) {
        PluginLoadState.getInstance().onComplete(pluginId, plugin);
    }

    public boolean isLoading() {
        return PluginLoadState.getInstance().isLoading();
    }
}
