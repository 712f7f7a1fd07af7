/*
 * Exposes two JavaScript-callable methods that drive the shared AntiFraudDetector through the
 * controller's context; both do nothing when no controller was supplied.
 */
package com.qihoo.gaia.browser.feature.Feature_AntiFraud;

import android.webkit.JavascriptInterface;

import com.qihoo.gaia.browser.foundation.WebViewController;
import com.qihoo.gaia.intent.BaseJsInterface;
import com.qihoo.haosou._public.antifraud.AntiFraudDetector;

public class AntiFraudJsInterface extends BaseJsInterface {

    private WebViewController mWebViewController;

    public AntiFraudJsInterface(WebViewController webViewController) {
        this.mWebViewController = webViewController;
    }

    /**
     * Turns detection on, so later AntiFraudWebViewClient callbacks see the detector as enabled.
     */
    @JavascriptInterface
    public void hsci() {
        if (mWebViewController != null) {
            AntiFraudDetector.getInstance(mWebViewController.getContext()).setEnabled(true);
        }
    }

    /**
     * Passes the controller's current WebView and the page-supplied url to the detector's tamper
     * report.
     */
    @JavascriptInterface
    public void phbt(String url) {
        if (mWebViewController != null) {
            AntiFraudDetector.getInstance(mWebViewController.getContext()).reportTamperedPage(mWebViewController.getWebView(), url);
        }
    }
}
