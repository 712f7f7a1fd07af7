/*
 * Callbacks from PluginManager.loadApkRemote: onStart comes first, then either onError,
 * onThrowException, or onLoading at 100 followed by onComplete.
 */
package com.qihoo.plugin;

import com.qihoo.plugin.bean.Plugin;

/**
 * Progress of loading one plugin APK, keyed by the plugin tag (its file name).
 */
public interface IPluginLoadListener {
    void onThrowException(String tag, Throwable thr);

    void onStart(String tag);

    void onLoading(String tag, int percent);

    void onError(String tag, int code);

    void onComplete(String tag, Plugin plugin);
}
