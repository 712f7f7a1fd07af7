/*
 * Wires script injection into one browser view. The constructor registers the view with the shared
 * manager under a new empty config. init then attaches the page and chrome listeners and adds the
 * plugin rule. init must come after construction, because injectPlugins reads the config
 * registered here.
 */
package com.qihoo.gaia.browser.feature.Feature_JsInject;

import android.webkit.WebView;

import com.qihoo.gaia.browser.feature.FeatureBase;
import com.qihoo.gaia.browser.foundation.WebViewController;
import com.qihoo.haosou.msearchpublic.util.LogUtils;

public class Feature_JsInject extends FeatureBase {
    WebView mWebview;
    public Feature_JsInject(WebViewController wvc) {
        mWebview = wvc.getWebViewUI().getWebView();
        if (mWebview == null) {
            LogUtils.assertTrue(false);
        } else {
            JsInjectManager.getInstance().register(mWebview, new JsInjectConfig());
        }
    }

    @Override
    public void init() {
        super.init();
        if (mWebview == null) {
            LogUtils.assertTrue(false);
        } else {
            setExtensionWebViewClient(new JsInjectWebViewClient());
            setExtensionWebChromeClient(new JsInjectWebChromeClient());
            JsInjectPlugin.injectPlugins(mWebview);
        }
    }
}
