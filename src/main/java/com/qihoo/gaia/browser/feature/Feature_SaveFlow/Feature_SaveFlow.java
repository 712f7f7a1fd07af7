/*
 * Makes the save-flow proxy decision at both points where a page can change: loads the app starts
 * through the load-url action, and link navigations inside the page.
 */
package com.qihoo.gaia.browser.feature.Feature_SaveFlow;

import android.webkit.WebView;

import com.qihoo.gaia.browser.extension.Extension_WebViewAction;
import com.qihoo.gaia.browser.extension.Extension_WebViewClient;
import com.qihoo.gaia.browser.feature.FeatureBase;
import com.qihoo.gaia.intent.WebViewProxyHelper;

import java.util.Map;

/**
 * 省流量: before each load, the save-flow proxy is switched on for http urls and off for others.
 */
public class Feature_SaveFlow extends FeatureBase {

    @Override
    public void init() {
        super.init();
        setExtensionWebViewAction(new Extension_WebViewAction() {
            @Override
            public void preAction_LoadUrl(String url, Map<String, String> extraHeaders) {
                // Runs before the load, so the proxy state already matches the url when the
                // request goes out.
                WebViewProxyHelper.applyProxyForUrl(getWebView(), url);
            }
        });
        setExtensionWebViewClient(new Extension_WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                WebViewProxyHelper.applyProxyForUrl(view, url);
                // Returning false lets the WebView go on with the navigation; this hook only
                // adjusts the proxy.
                return false;
            }
        });
    }
}
