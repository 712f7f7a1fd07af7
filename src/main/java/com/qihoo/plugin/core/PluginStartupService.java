/*
 * Service whose binder answers isLoaded by asking this process's PluginManager. Starting it with
 * ACTION_EXIT clears that manager's state and stops the service.
 */
package com.qihoo.plugin.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qihoo.plugin.aidl.IPluginProcess;

/**
 * Runs in the ":plugin" process and serves IPluginProcess. The action haosou_exit_plugin_process
 * drops the loaded plugins and stops the service.
 */
public class PluginStartupService extends Service {

    public static final String ACTION_EXIT = "haosou_exit_plugin_process";

    /**
     * One binder per service instance, returned for every bind. isLoaded runs on a binder thread
     * and can load the plugin from plugins.db as a side effect.
     */
    private final IPluginProcess.Stub binder = new IPluginProcess.Stub() {
        @Override
        public boolean isLoaded(String tag) {
            return PluginManager.getInstance().getRemotePlugin(tag) != null;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_EXIT.equals(intent.getAction())) {
            PluginManager.getInstance().stopPluginProcess();
            stopSelf();
            // Not sticky, so the system does not recreate the service after this exit; any other
            // start is sticky and is restarted after the process is killed.
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }
}
