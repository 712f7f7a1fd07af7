/*
 * Feeds a page load's timing points into SearchPerfTracker. The calls follow the load: recordPerf1
 * before loadUrl starts, recordPerf2 on each progress update, and finish when the page completes.
 * All three are keyed by URL, so the tracker has to match them up.
 */
package com.qihoo.gaia.browser.feature.Feature_PerformanceStatistic;

import android.webkit.WebView;

import com.qihoo.gaia.browser.extension.Extension_WebChromeClient;
import com.qihoo.gaia.browser.extension.Extension_WebViewAction;
import com.qihoo.gaia.browser.extension.Extension_WebViewClient;
import com.qihoo.gaia.browser.feature.FeatureBase;
import com.qihoo.gaia.browser.foundation.WebViewEx;
import com.qihoo.gaia.config.UrlConfig;
import com.qihoo.gaia.intent.SearchPerfTracker;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.util.Map;

public class Feature_PerformanceStatistic extends FeatureBase {
   
    @Override
    public void init() {
        super.init();

        // All three extensions must be registered, or the tracker misses a stage of the load.
        setExtensionWebViewClient(extensionWebViewClient);
        setExtensionWebChromeClient(extensionWebChromeClient);
        setExtensionWebViewAction(extensionWebViewAction);
    }
      
    Extension_WebViewClient extensionWebViewClient = new Extension_WebViewClient(){

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Reports the URL WebView gives at finish, which after a redirect may differ from the
            // URL passed to recordPerf1.
            SearchPerfTracker.getInstance().finish(url);
        }
        
    };

    Extension_WebChromeClient extensionWebChromeClient = new Extension_WebChromeClient(){

        @Override
        public void onProgressChanged(WebView webView, int p) {
            super.onProgressChanged(webView, p);
            if (! (webView != null && webView instanceof WebViewEx) ){
                LogUtil2.assertTrue(false);
                return ;
            }

            // Reads the URL from WebViewEx rather than a callback argument; progress events for
            // about:blank are skipped so an empty page records no timing.
            String url = ((WebViewEx)webView).getUrlWithIntercept(false);
            if (! UrlConfig.isAboutBlank(url)) {
                SearchPerfTracker.getInstance().recordPerf2(url);
            }
        }
    };

    Extension_WebViewAction extensionWebViewAction = new Extension_WebViewAction(){
        @Override
        public void preAction_LoadUrl(String url, Map<String, String> headers) {
            super.preAction_LoadUrl(url, headers);
            // Runs before the load is issued, so it marks the earliest point of the timing.
            SearchPerfTracker.getInstance().recordPerf1(url);
        }
    };
}
