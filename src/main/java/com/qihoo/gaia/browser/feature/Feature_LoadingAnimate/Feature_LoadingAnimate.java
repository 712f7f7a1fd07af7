/*
 * Shows and hides the view with id loading_view in the WebView UI's root view. With
 * autoShowOnPageLoading true, which the no-argument constructor picks, the client extension shows
 * the view when a page starts and hides it when the page finishes. In either mode, a
 * showLoadingView event with one Boolean argument sets the visibility directly. Both paths need
 * init to have run first, because init finds the view and registers the extension.
 */
package com.qihoo.gaia.browser.feature.Feature_LoadingAnimate;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;

import com.qihoo.gaia.R;
import com.qihoo.gaia.browser.extension.Extension_WebViewClient;
import com.qihoo.gaia.browser.feature.FeatureBase;

public class Feature_LoadingAnimate extends FeatureBase {
    View loadingView;
    Extension_WebViewClient extensionWebViewClient = new Extension_WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (autoShowOnPageLoading) {
                showLoadingView(true);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (autoShowOnPageLoading) {
                showLoadingView(false);
            }
        }
    };
    boolean autoShowOnPageLoading;

    public Feature_LoadingAnimate() {
        this(true);
    }

    public Feature_LoadingAnimate(boolean autoShowOnPageLoading) {
        this.autoShowOnPageLoading = autoShowOnPageLoading;
    }

    @Override
    public void init() {
        super.init();
        // Both the controller and its root view must exist. Otherwise loadingView stays null, the
        // extension is never registered, and every later show or hide request does nothing.
        if (null != getWebViewController() && null != getWebViewController().getWebViewUI().getRootView()) {
            loadingView = getWebViewController().getWebViewUI().getRootView().findViewById(R.id.loading_view);
            setExtensionWebViewClient(extensionWebViewClient);
        }
    }

    private void showLoadingView(boolean show) {
        if (null != loadingView) {
            // GONE rather than INVISIBLE, so the hidden view takes up no layout space.
            loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public Object onReceiveEvent(String eventStr, Object... args) {
        // Events with another name, another argument count or a non-Boolean argument are ignored
        // here. Every event, handled or not, still goes on to the base class.
        if ("showLoadingView".equals(eventStr) && args.length == 1 && args[0] instanceof Boolean) {
            showLoadingView((Boolean) args[0]);
        }
        return super.onReceiveEvent(eventStr, args);
    }
}
