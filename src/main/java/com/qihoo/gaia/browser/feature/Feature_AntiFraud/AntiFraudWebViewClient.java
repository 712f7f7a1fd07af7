/*
 * Hooks WebView navigation events to the AntiFraudDetector obtained from the view's context. Page
 * starts switch detection off on search URLs, and page finishes re-arm the guard. Search or jump
 * URLs are moved onto another host when the detector reports protection or DNS hijacking.
 * Network-level load failures on those URLs are retried against SearchConfig.baseUrl. State set on
 * the detector in one callback is what the next callback reads.
 */
package com.qihoo.gaia.browser.feature.Feature_AntiFraud;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qihoo.gaia.browser.extension.Extension_WebViewClient;
import com.qihoo.haosou._public.antifraud.AntiFraudDetector;
import com.qihoo.haosou.msearchpublic.endpoint.SearchConfig;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.haosou.msearchpublic.util.NetworkUtil2;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class AntiFraudWebViewClient extends Extension_WebViewClient {

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (AntiFraudDetector.isSearchUrl(url)) {
            // 加载到搜索结果页后，取消对搜索结果页的监控
            AntiFraudDetector.getInstance(view.getContext()).setEnabled(false);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        AntiFraudDetector detector = AntiFraudDetector.getInstance(view.getContext());
        // Only when detection is off, for example after onPageStarted hit a search URL, is the
        // guard enabled again; debug builds first show the page warning.
        if (!detector.getEnabled()) {
            if (LogUtil2.isDebug()) {
                detector.showPageWarning(view);
            }
            AntiFraudDetector.getInstance(view.getContext()).enableGuard();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Only the listed connection-level error codes can lead to a retry; any other code, such
        // as an authentication or file error, falls through with no action.
        switch (errorCode) {
            case WebViewClient.ERROR_UNKNOWN:
            case WebViewClient.ERROR_HOST_LOOKUP:
            case WebViewClient.ERROR_PROXY_AUTHENTICATION:
            case WebViewClient.ERROR_CONNECT:
            case WebViewClient.ERROR_IO:
            case WebViewClient.ERROR_TIMEOUT:
            case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
            case WebViewClient.ERROR_BAD_URL:
                AntiFraudDetector detector = AntiFraudDetector.getInstance(view.getContext());
                if (failingUrl != null && !failingUrl.isEmpty() && (
                        AntiFraudDetector.isSearchUrl(failingUrl) || AntiFraudDetector.isJumpUrl(failingUrl))) {
                    // 网页加载失败，如果是搜索结果页或者是跳转
                    // 检查网络是否正常
                    if (detector.isProtected() && NetworkUtil2.isNetworkAvailable(view.getContext())) {
                        // 网络可用时，通过baseUrl重新加载该路径
                        detector.suspend();
                        String url = failingUrl;
                        try {
                            URL u = new URL(failingUrl);
                            // The path and query of the failing URL are kept and its scheme and
                            // host are replaced by SearchConfig.baseUrl, so a failing path
                            // "/s?q=a" is reloaded as baseUrl + "/s?q=a"; a malformed URL skips
                            // the reload silently.
                            url = SearchConfig.baseUrl + u.getFile();
                            view.loadUrl(url);
                        } catch (MalformedURLException e) {}
                    }
                }
                break;
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean rtev = false;
        AntiFraudDetector detector = AntiFraudDetector.getInstance(view.getContext());
        // Rewriting applies only to search or jump URLs while the detector reports DNS hijacking
        // or protection; returning true tells the WebView that this method issued the load itself.
        if ((detector.isDnsHijacked() || detector.isProtected())
                && (AntiFraudDetector.isSearchUrl(url) || AntiFraudDetector.isJumpUrl(url))) {
            URL u = null;
            try {
                u = new URL(url);
            } catch (MalformedURLException e) {
                return false;
            }
            // getTargetUrl() supplies the new scheme and host while u.getFile() keeps path and
            // query; a malformed URL returns false earlier, so the WebView loads it unchanged.
            String u2 = detector.getTargetUrl() + u.getFile();
            rtev = true;

            if (detector.isDnsHijacked()) {
                if (LogUtil2.isDebug()) {
                    detector.showHijackWarning(view);
                }
                // Under DNS hijacking the rewritten request carries an explicit Host header naming
                // the search host, even though the URL itself points at the target host.
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Host", "m.searchportal.example");
                view.loadUrl(u2, extraHeaders);
            } else {
                view.loadUrl(u2);
            }
        } else if (detector.isDnsHijacked() && !(url.startsWith("http://m.searchportal.example") || url.startsWith("http://m.searchmirror.example"))) {
            LogUtil2.log("AntiFraud", "劫持");
            rtev = true;
            view.loadUrl(url);
        }

        return rtev;

    }
}
