/*
 * Host Application that initializes the plugin manager with itself as the context. The host must
 * declare this class or a subclass, so that the context is set before plugins load.
 */
package com.qihoo.plugin.base;

import android.app.Application;

import com.qihoo.plugin.core.PluginManager;

/**
 * Base application of the host: hands the application context to PluginManager, which the
 * plugin classes read through PluginManager.getInstance().getApplicationContext().
 */
public class PluginApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PluginManager.getInstance().init(this);
    }
}
