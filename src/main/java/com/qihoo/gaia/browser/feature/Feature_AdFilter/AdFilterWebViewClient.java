/*
 * Connects AdPattern to two WebView callbacks. A navigation to a matching url is cancelled, and a
 * matching subresource request gets an empty answer instead of a network load.
 */
package com.qihoo.gaia.browser.feature.Feature_AdFilter;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.qihoo.gaia.browser.extension.Extension_WebViewClient;

import java.io.ByteArrayInputStream;

/**
 * Keeps pages from loading or navigating to urls that AdPattern filters.
 */
public class AdFilterWebViewClient extends Extension_WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The view's current url is passed so that a page never blocks a reload of itself.
        return AdPattern.get(view.getContext()).matches(url, view.getUrl(), view);
    }

    /**
     * Runs off the UI thread, so the view is not asked for its url. A filtered resource is
     * answered with an empty body.
     */
    @Override
    public Object shouldInterceptRequest(WebView view, String url) {
        if (AdPattern.get(view.getContext()).matches(url, null, view)) {
            // Returning any response, even an empty one, keeps the WebView from fetching the url.
            // Returning null lets the load go on normally.
            return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
        }
        return null;
    }
}
