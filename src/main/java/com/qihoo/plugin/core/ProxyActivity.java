/*
 * Bridge activity: onCreate reads the plugin tag and the activity class name from intent extras
 * and fetches the plugin through getRemotePlugin, which may load it from plugins.db. It then
 * resolves the class with that plugin's class loader into pluginActivityClass for subclasses to
 * use.
 */
package com.qihoo.plugin.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.plugin.bean.Plugin;
import com.qihoo.plugin.util.PluginUtil;

/**
 * Host activity of a plugin activity. It resolves the target class named in the extras through the
 * plugin's class loader, and finishes when the plugin or the class is not there.
 */
public class ProxyActivity extends Activity {

    private static final String TAG = "ProxyActivity";

    protected Plugin plugin;
    protected Class<?> pluginActivityClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String tag = intent.getStringExtra(PluginUtil.EXTRA_PLUGIN_TAG);
        String name = intent.getStringExtra(PluginUtil.EXTRA_PLUGIN_ACTIVITY);
        // A missing tag skips the lookup entirely.
        plugin = tag == null ? null : PluginManager.getInstance().getRemotePlugin(tag);
        if (plugin == null || name == null) {
            Log.e(TAG, "no plugin for " + tag);
            // finish does not end onCreate, hence the return that follows.
            finish();
            return;
        }
        try {
            pluginActivityClass = plugin.getClassLoader().loadClass(name);
        } catch (Throwable t) {
            Log.e(TAG, "cannot load " + name, t);
            // pluginActivityClass stays null on this path.
            finish();
        }
    }

    public void startPluginActivityForResult(Intent intent, int requestCode) {
        // The result comes back to this activity's onActivityResult.
        startActivityForResult(intent, requestCode);
    }
}
