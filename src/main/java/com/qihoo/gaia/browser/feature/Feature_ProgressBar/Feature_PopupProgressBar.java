/*
 * Shows a modal loading indicator through ActivityUtil while a page loads. It appears when a page
 * starts and is dismissed on the first progress update for a real page, when the page finishes, or
 * when a WebViewEvent arrives on the event bus. It registers with the bus in init and unregisters
 * in unInit.
 */
package com.qihoo.gaia.browser.feature.Feature_ProgressBar;

import android.graphics.Bitmap;
import android.webkit.WebView;

import com.qihoo.gaia._eventdefs.ViewEvents;
import com.qihoo.gaia.browser.extension.Extension_WebChromeClient;
import com.qihoo.gaia.browser.extension.Extension_WebViewClient;
import com.qihoo.gaia.browser.feature.FeatureBase;
import com.qihoo.gaia.browser.foundation.WebViewEx;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.core.util.ActivityUtil;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

public class Feature_PopupProgressBar extends FeatureBase {

    private WebViewProgress progressBar;

    @Override
    public void init() {
        super.init();

        setExtensionWebViewClient(extensionWebViewClient);
        setExtensionWebChromeClient(extensionWebChromeClient);

        QEventBus.getEventBus().register(this);
    }

    @Override
    public void unInit() {
        super.unInit();
        // Must be paired with the register call in init, or the bus keeps delivering events to
        // this feature after teardown.
        QEventBus.getEventBus().unregister(this);
    }

    /**
     * A WebViewEvent from the bus counts as a finished page and dismisses the indicator as well.
     */
    public void onEventMainThread(ViewEvents.WebViewEvent webViewEvent) {
        LogUtil2.debug("FunctionTracer", "fake page finish receive");
        ActivityUtil.dismissLoading();
    }

    Extension_WebViewClient extensionWebViewClient = new Extension_WebViewClient(){

        @Override
        public void onPageStarted(final WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (view != null) {
                // The show is posted to the view's message queue instead of being run inside the
                // callback, so it runs on the view's thread after onPageStarted returns.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        ActivityUtil.showLoading(view.getContext());
                    }
                });
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // A second dismiss after the progress handler has already dismissed the indicator.
            ActivityUtil.dismissLoading();
        }

    };

    Extension_WebChromeClient extensionWebChromeClient = new Extension_WebChromeClient(){

        @Override
        public void onProgressChanged(WebView webView, int p) {
            super.onProgressChanged(webView, p);
            if (! (webView instanceof WebViewEx) ){
                LogUtil2.assertTrue(false);
                return ;
            }
          // Example: if the tracked URL is "about:blank" the indicator stays; for any other URL
          // the first progress update of any value dismisses it.
          if (!"about:blank".equals(((WebViewEx)webView).getUrlWithIntercept(false)))
                    ActivityUtil.dismissLoading();
        }
    };
}
