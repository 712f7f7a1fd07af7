/*
 * Load listener that ignores every load callback and only carries launch options: whether the
 * caller starts the activity manually, and whether it is started for a result and with which
 * request code.
 */
package com.qihoo.plugin;

import com.qihoo.plugin.bean.Plugin;

/**
 * Listener whose owner decides whether PluginOpenFilter starts the activity itself (not manual)
 * and whether it is started for a result.
 */
public class DefaultPluginLoadListenner implements IPluginLoadListener {

    /**
     * Stays false unless setManual is called.
     */
    private boolean manual;
    private boolean forResult;
    private int requestCode;

    public DefaultPluginLoadListenner() {
    }

    /**
     * This constructor is the only way forResult becomes true; the no-argument form leaves
     * forResult false and requestCode 0.
     */
    public DefaultPluginLoadListenner(int requestCode) {
        this.forResult = true;
        this.requestCode = requestCode;
    }

    public void setManual(boolean manual) {
        this.manual = manual;
    }

    public boolean isManual() {
        return manual;
    }

    public boolean isForResult() {
        return forResult;
    }

    public int getRequestCode() {
        return requestCode;
    }

    /**
     * Every callback is empty, so a subclass overrides only the ones it needs.
     */
    @Override
    public void onThrowException(String tag, Throwable thr) {
    }

    @Override
    public void onStart(String tag) {
    }

    @Override
    public void onLoading(String tag, int percent) {
    }

    @Override
    public void onError(String tag, int code) {
    }

    @Override
    public void onComplete(String tag, Plugin plugin) {
    }
}
