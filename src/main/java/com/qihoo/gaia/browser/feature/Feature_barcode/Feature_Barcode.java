/*
 * Exposes a JsBarcode object to page scripts as "mashangmai" when initialized with a WebView; a
 * NullPointerException from getWebView is logged through an assertion instead.
 */
package com.qihoo.gaia.browser.feature.Feature_barcode;

import android.webkit.WebView;

import com.qihoo.gaia.browser.feature.FeatureBase;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

public class Feature_Barcode extends FeatureBase {
    @Override
    public void init() {
        super.init();

        try {
            WebView webView = getWebView();
            if (webView != null) {
                webView.addJavascriptInterface(new JsBarcode(), "mashangmai");
            }
        } catch (NullPointerException e) {
            LogUtil2.assertTrue(false, e.toString());
        }
    }
}
