/*
 * Keeps plugin bookkeeping in the shared preferences file named plugins. It stores the app version
 * last recorded under a caller-given prefix, and the plugin process start time, which
 * saveStartupTime writes and getStartupTime reads back. notifyPluginStart broadcasts a start
 * notice.
 */
package com.qihoo.haosou.plugin.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.qihoo.haosou.msearchpublic.util.AppInfo;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

public class PluginStartupStore {
    public static void saveVersionName(Context context , String prefix){
        SharedPreferences  preferences = context.getApplicationContext().getSharedPreferences("plugins", Context.MODE_PRIVATE);
        String name = preferences.getString(prefix+"_haosou_version_name", null);
        // Writes only when no name is stored yet or the stored name differs from the current
        // version, so repeated calls with an unchanged version cause no disk write.
        if(name == null || !name.equals(AppInfo.getVersionName())){
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(prefix+"_haosou_version_name", AppInfo.getVersionName());
            editor.commit();
        }
    }
    
    public final static void saveStartupTime(Context context){
        // Uses getPreferenceMode so that a reader in another process can see the saved time, and
        // apply writes it in the background.
        SharedPreferences  preferences = context.getApplicationContext().getSharedPreferences("plugins", getPreferenceMode());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("plugin_process_startup_time", System.currentTimeMillis());
        editor.apply();
    }
    
    public final static void notifyPluginStart(Context context){
        LogUtil2.logDebug("AAA", "notifyPluginStart...");
        Intent intent = new Intent("com.qihoo.gaia.plugin.start.notify");
        context.sendBroadcast(intent);
    }
    
    public final static long getStartupTime(Context context){
        SharedPreferences  preferences = context.getApplicationContext().getSharedPreferences("plugins", getPreferenceMode());
        // Returns 0 when no startup time was ever saved.
        return preferences.getLong("plugin_process_startup_time", 0);
    }
    
    @SuppressLint("InlinedApi")
    public static final int getPreferenceMode(){
        int mode = Context.MODE_PRIVATE;
        // Multi-process mode is used from Honeycomb on, and older devices fall back to private
        // mode.
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.HONEYCOMB){
            mode = Context.MODE_MULTI_PROCESS;
        }
        return mode;
    }
}
