/*
 * Forwards WebView progress changes to the view's PageInjector. Title events only reach the
 * superclass, so rules timed on a received title are not dispatched from here.
 */
package com.qihoo.gaia.browser.feature.Feature_JsInject;

import android.webkit.WebView;

import com.qihoo.gaia.browser.extension.Extension_WebChromeClient;

public class JsInjectWebChromeClient extends Extension_WebChromeClient {
    JsInjectManager mJsInjectManger = JsInjectManager.getInstance();

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        PageInjector pageInjector = mJsInjectManger.getInjector(view);
        // Expects the view to have been registered with JsInjectManager before loading starts.
        pageInjector.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
    }
}
