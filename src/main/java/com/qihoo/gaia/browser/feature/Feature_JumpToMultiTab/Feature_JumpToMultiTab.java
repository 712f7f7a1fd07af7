/*
 * Turns every URL the WebView would navigate to into a local broadcast with action
 * msearch_action_start_url, carrying the URL under extra_load_url; init registers this client
 * extension.
 */
package com.qihoo.gaia.browser.feature.Feature_JumpToMultiTab;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.browser.extension.Extension_WebViewClient;
import com.qihoo.gaia.browser.feature.FeatureBase;

public class Feature_JumpToMultiTab extends FeatureBase {
    Extension_WebViewClient extension_webViewClient = new Extension_WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Intent i = new Intent("msearch_action_start_url");
            i.putExtra("extra_load_url", url);
            LocalBroadcastManager.getInstance(QihooApplication.getInstance()).sendBroadcast(i);
            // Returning true stops the WebView from loading the URL itself, so the navigation is
            // left to whatever handles the broadcast.
            return true;
        }
    };

    @Override
    public void init() {
        super.init();
        setExtensionWebViewClient(extension_webViewClient);
    }
}
