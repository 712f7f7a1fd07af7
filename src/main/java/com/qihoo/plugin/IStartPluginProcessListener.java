/*
 * Queued by PluginManager.startPluginProcess and called at most once per queueing.
 */
package com.qihoo.plugin;

import com.qihoo.plugin.aidl.IPluginProcess;

/**
 * Called once the ":plugin" process is bound.
 */
public interface IStartPluginProcessListener {
    void onConnected(IPluginProcess process);
}
