/*
 * Stops page audio when the hosting UI pauses. For URLs under the NetUtils audio page prefixes, it
 * injects a call to soundManager.pauseAll() wrapped in a JavaScript try/catch. For URLs that match
 * the other listed prefixes, it pauses the whole WebView through the controller 500 ms later. init
 * registers this pause handler as the UI-event extension.
 */
package com.qihoo.gaia.browser.feature.Feature_MuteBGAudio;

import android.text.TextUtils;

import com.qihoo.gaia.browser.extension.Extension_WebViewBaseUIEvent;
import com.qihoo.gaia.browser.feature.FeatureBase;
import com.qihoo.gaia.browser.feature.Feature_JsInject.JsInjectManager;
import com.qihoo.gaia.browser.foundation.WebViewEx;
import com.qihoo.gaia.config.NetUtils;

public class Feature_MuteBGAudio extends FeatureBase {
    Extension_WebViewBaseUIEvent extensionWebViewBaseUIEvent = new Extension_WebViewBaseUIEvent() {
        @Override
        public void onPause() {
            WebViewEx webView = getWebView();
            if (webView != null) {
                String url = webView.getUrlWithIntercept(false);
                // A null or empty URL skips both branches, so nothing is paused.
                if (!TextUtils.isEmpty(url)) {
                    if (url.startsWith(NetUtils.AUDIO_PAGE_URL) || url.startsWith(NetUtils.AUDIO_PAGE_ALT_URL)) {
                        JsInjectManager.getInstance().injectScript(webView, "javascript:try{soundManager.pauseAll()}catch(e){}");
                    } else if (url.startsWith("") || url.startsWith("http://g.wanh5.com")) {
                        webView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Any Throwable from the delayed pause is caught and dropped, so
                                // it cannot escape the posted Runnable on the UI thread.
                                try {
                                    getWebViewController().pauseWebView();
                                } catch (Throwable e) {
                                }
                            }
                        }, 500);
                    }
                }
            }
        }
    };

    @Override
    public void init() {
        super.init();
        setExtensionWebViewBaseUIEvent(extensionWebViewBaseUIEvent);
    }
}
