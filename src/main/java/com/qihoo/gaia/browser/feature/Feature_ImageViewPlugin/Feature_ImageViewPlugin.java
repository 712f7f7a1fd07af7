/*
 * During feature initialisation, exposes a JsImage object to page JavaScript under the name
 * "Androidimage", but only when the controller has a WebView and
 * CapabilityChecker.isJsInterfaceSafe() returns true. Any Throwable is caught and reported through
 * LogUtil2.assertTrue, so init never throws.
 */
package com.qihoo.gaia.browser.feature.Feature_ImageViewPlugin;

import android.webkit.WebView;

import com.qihoo.gaia.browser.feature.FeatureBase;
import com.qihoo.haosou.msearchpublic.util.CapabilityChecker;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

public class Feature_ImageViewPlugin extends FeatureBase {

    @Override
    public void init() {
        super.init();
        try {
            WebView webView = getWebViewController().getWebView();
            if (webView != null) {
                if (CapabilityChecker.isJsInterfaceSafe()) {
                    webView.addJavascriptInterface(new JsImage(webView.getContext()), "Androidimage");
                }
            }
        } catch (Throwable e) {
            LogUtil2.assertTrue(false, e.toString());
        }
    }
}
