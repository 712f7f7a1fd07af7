/*
 * Builds the intent that starts a host "bridging" activity for a plugin. It carries the plugin's
 * name and the target activity's class name as extras under the two constant keys.
 */
package com.qihoo.plugin.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.qihoo.plugin.bean.Plugin;

public class PluginUtil {

    public static final String EXTRA_PLUGIN_TAG = "plugin_tag";
    public static final String EXTRA_PLUGIN_ACTIVITY = "plugin_activity";

    /**
     * Wraps target in an intent for the bridging activity, which reads the plugin tag and the
     * target activity class from the extras.
     */
    public static Intent makeIntent(Context context, Plugin plugin, Intent target, Class<?> bridging) {
        Intent intent = new Intent(context, bridging);
        // The tag extra holds plugin.getName().
        intent.putExtra(EXTRA_PLUGIN_TAG, plugin.getName());
        ComponentName component = target.getComponent();
        // A target without an explicit component gets no activity extra; the target's action, data
        // and extras are not copied into the new intent.
        if (component != null) {
            intent.putExtra(EXTRA_PLUGIN_ACTIVITY, component.getClassName());
        }
        return intent;
    }
}
