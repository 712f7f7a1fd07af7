/*
 * Forwards page-start and page-finish events to the view's PageInjector after the superclass has
 * handled them. Resource loads and history updates only reach the superclass, so rules timed on
 * those events are not dispatched from here.
 */
package com.qihoo.gaia.browser.feature.Feature_JsInject;

import android.graphics.Bitmap;
import android.webkit.WebView;

import com.qihoo.gaia.browser.extension.Extension_WebViewClient;

public class JsInjectWebViewClient extends Extension_WebViewClient {
    JsInjectManager mJsInjectManger = JsInjectManager.getInstance();

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        PageInjector pageInjector = mJsInjectManger.getInjector(view);
        // The injector lookup expects the view to have been registered through JsInjectManager
        // first.
        pageInjector.onPageStarted(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        PageInjector pageInjector = mJsInjectManger.getInjector(view);
        pageInjector.onPageFinished(view, url);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url,
                                       boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
    }
}
