/*
 * Tells web pages whether a map plugin is available. It injects a script that sets the JavaScript
 * global map_plugin_110_installed on http and https pages, and it exposes a JsMapPlugin object
 * under the name map_routine_used. init works out the flag once. If the flag is false, init
 * registers a receiver: when a plugin-complete broadcast for the map package arrives, the receiver
 * rewrites the rule's script to report true and refreshes the injection config. unInit unregisters
 * that receiver only when init registered it.
 */
package com.qihoo.gaia.browser.feature.Feature_MapPlugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.webkit.WebView;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.browser.feature.FeatureBase;
import com.qihoo.gaia.browser.feature.Feature_JsInject.InjectRule;
import com.qihoo.gaia.browser.feature.Feature_JsInject.JsInjectConfig;
import com.qihoo.gaia.browser.feature.Feature_JsInject.JsInjectManager;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.plugin.manifest.ManiFestUpdateHandler;

public class Feature_MapPlugin extends FeatureBase {
    private WebView webView;
    private InjectRule injectRule;
    private String mapPluginJs;
    /**
     * Formatted with %b, so the resulting script assigns either true or false to the global.
     */
    private String mapPluginFormat = "javascript:var map_plugin_110_installed=%b";
    /**
     * Set only after registerReceiver has been called, so unInit never unregisters a receiver that
     * was not registered.
     */
    private boolean isRegisted = false;
    private static final String MAP_PACKEAGE = "";
    private static final String ACTION = "com.qihoo.gaia.action_plugin_complete";
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION.equals(intent.getAction())) {
                String packageName = intent.getStringExtra("packageName");
                if (MAP_PACKEAGE.equals(packageName)) {
                    mapPluginJs = String.format(mapPluginFormat, true);
                    // injectRule and webView are set only by init. A broadcast that arrives before
                    // then updates mapPluginJs but leaves the injection config unchanged.
                    if (null != injectRule && null != webView) {
                        JsInjectConfig config = JsInjectManager.getInstance().getConfig(webView);
                        // The rule is taken out of the config before its scripts change and put
                        // back afterwards, and refresh then applies the config again.
                        config.removeRule(injectRule);
                        injectRule.setScripts(new String[]{mapPluginJs});
                        config.addRule(injectRule);
                        JsInjectManager.getInstance().refresh(config);
                    }
                }
            }
        }
    };

    @Override
    public void init() {
        super.init();
        // A NullPointerException while getting the WebView or adding the interface is logged as a
        // failed assertion. init then returns early, so no receiver or inject rule is set up.
        try {
            webView = getWebView();
            if (null != webView) {
                webView.addJavascriptInterface(new JsMapPlugin(webView.getContext()), "map_routine_used");
            }

        } catch (NullPointerException e) {
            LogUtil2.assertTrue(false, e.toString());
            return;
        }
        boolean isPluginInstall = isMapPluginInstall();
        if (!isPluginInstall) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION);
            // Completion broadcasts are only listened for while the plugin is not yet known to be
            // installed. The receiver is registered on the controller's context, and unInit
            // unregisters it from that same context.
            getWebViewController().getContext().registerReceiver(broadcastReceiver, intentFilter);
            isRegisted = true;
        }
        mapPluginJs = String.format(mapPluginFormat, isPluginInstall);
        JsInjectConfig config = JsInjectManager.getInstance().getConfig(webView);
        injectRule = new InjectRule(new String[]{"^http(s)?://.*"},
                new String[]{mapPluginJs},
                new InjectRule.TimingType[]{InjectRule.TimingType.JI_TIMING_ON_PAGE_STARTED,
                        InjectRule.TimingType.JI_TIMING_ON_PROGRESS_CHANGED,
                        InjectRule.TimingType.JI_TIMING_ON_PAGE_FINISHED});
        config.addRule(injectRule);
        JsInjectManager.getInstance().refresh(config);
    }

    @Override
    public void unInit() {
        if (isRegisted) {
            getWebViewController().getContext().unregisterReceiver(broadcastReceiver);
        }
        super.unInit();
    }

    /**
     * Returns true at once if the shortcut flag was saved earlier. Otherwise it returns true only
     * when the manifest handler has app info for the map package and the SDK is at least
     * ICE_CREAM_SANDWICH. In that case it also saves the flag, so later calls skip the lookup.
     */
    private boolean isMapPluginInstall() {
        boolean isPluginInstalled = false;
        boolean isPluginSDKSupport = false;

        SharedPreferences mapPlugin = QihooApplication.getInstance().
                getSharedPreferences("map_plugin", Context.MODE_MULTI_PROCESS);
        boolean hasShortcutCreated = mapPlugin.getBoolean("map_installed_shortcut", false);

        if (!hasShortcutCreated) {
            if (null != ManiFestUpdateHandler.getInstance().getPluginAppInfo(QihooApplication.getInstance(), MAP_PACKEAGE)) {
                isPluginInstalled = true;
            }
            LogUtil2.info("MapPlugin", "map_plugin_installed=" + isPluginInstalled);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                isPluginSDKSupport = true;
            }
            if (isPluginInstalled & isPluginSDKSupport) {
                // commit writes the flag synchronously before the method returns.
                QihooApplication.getInstance().
                        getSharedPreferences("map_plugin", Context.MODE_MULTI_PROCESS).edit().putBoolean("map_installed_shortcut", true).commit();
            }
            return isPluginInstalled & isPluginSDKSupport;
        } else {
            return true;
        }
    }
}
