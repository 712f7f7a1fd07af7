package com.qihoo.plugin;

import com.qihoo.plugin.bean.Plugin;

/**
 * A plugin loaded in process by PluginManager2; same fields as the remote Plugin.
 */
public class Plugin2 extends Plugin {
}
