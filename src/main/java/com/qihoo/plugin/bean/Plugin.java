/*
 * Value holder for one loaded plugin, filled by PluginManager.loadApkRemote. It also has two
 * launch helpers: one gives the host activity that hosts plugin activities, and one starts an
 * intent from any kind of context.
 */
package com.qihoo.plugin.bean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.plugin.core.ProxyActivity;

/**
 * A loaded plugin APK: its tag (file name), path, class loader and launcher class.
 */
public class Plugin {

    private String name;
    private String path;
    private ClassLoader classLoader;
    /**
     * Stays null when the plugin was loaded without a launcher class name.
     */
    private Class<?> mainClass;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public void setClassLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    public Class<?> getMainClass() {
        return mainClass;
    }

    public void setMainClass(Class<?> mainClass) {
        this.mainClass = mainClass;
    }

    /**
     * The host activity that runs this plugin's activities.
     */
    public Class<? extends ProxyActivity> getDefaultBridgingActivityClass() {
        // A subclass may return another ProxyActivity subclass here.
        return ProxyActivity.class;
    }

    public void startActivityAlone(Context context, Intent intent) {
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added to the caller's intent itself.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
