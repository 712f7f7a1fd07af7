/*
 * Drives the inline progress bar taken from the web view UI's layout during a page load. init
 * finds the bar, makes it visible and registers with the event bus. A page start posts start, each
 * progress update for a real page passes its percentage on, and a page finish calls finishLoading.
 * A WebViewEvent from the bus cancels the bar, and unInit unregisters from the bus.
 */
package com.qihoo.gaia.browser.feature.Feature_ProgressBar;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;

import com.qihoo.gaia.R;
import com.qihoo.gaia._eventdefs.ViewEvents;
import com.qihoo.gaia.browser.extension.Extension_WebChromeClient;
import com.qihoo.gaia.browser.extension.Extension_WebViewClient;
import com.qihoo.gaia.browser.feature.FeatureBase;
import com.qihoo.gaia.browser.foundation.WebViewEx;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

public class Feature_ProgressBar extends FeatureBase {

    private WebViewProgress progressBar;

    @Override
    public void init() {
        super.init();

        setExtensionWebViewClient(extensionWebViewClient);
        setExtensionWebChromeClient(extensionWebChromeClient);
        if (getWebViewController().getWebViewUI() != null) {
            // Looks up the bar with the R.id.progress_bar id, so the web view UI must be inflated
            // before init runs.
            progressBar = (WebViewProgress) getWebViewController().getWebViewUI().findViewById(R.id.progress_bar);
        }else {
            LogUtil2.assertTrue(false);
        }
        if (progressBar != null) {
            // Made visible as soon as the feature starts, before any page loads.
            progressBar.setVisibility(View.VISIBLE);
        }else {
            LogUtil2.assertTrue(false);
        }

        QEventBus.getEventBus().register(this);
    }

    @Override
    public void unInit() {
        super.unInit();
        QEventBus.getEventBus().unregister(this);
    }

    /**
     * A WebViewEvent from the bus cancels the bar rather than completing it.
     */
    public void onEventMainThread(ViewEvents.WebViewEvent webViewEvent) {
        LogUtil2.debug("FunctionTracer", "fake page finish receive");
        progressBar.cancel();
    }

    Extension_WebViewClient extensionWebViewClient = new Extension_WebViewClient(){

        @Override
        public void onPageStarted(final WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (view != null) {
                // start is posted so it runs on the view's thread after onPageStarted returns;
                // inside the posted code, start is skipped if no bar was found.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressBar != null
                                ) {
                            progressBar.start();
                        }
                    }
                });
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Completion goes through finishLoading, separate from the percentage updates.
            progressBar.finishLoading();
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
          // Example: a progress update of 40 for a real page calls updateProgress(40); updates
          // while the tracked URL is about:blank leave the bar as it is.
          if (!"about:blank".equals(((WebViewEx)webView).getUrlWithIntercept(false)))
                    progressBar.updateProgress(p);
        }
    };
}
