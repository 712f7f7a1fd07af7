/*
 * Web view subclass. Each of its three constructors applies one fixed set of WebSettings after the
 * WebViewEx constructor returns, and appends an app tag with the version name to the default user
 * agent. Every scroll change goes to an optional ScrollChangedListener before the superclass
 * handles it.
 */
package com.qihoo.gaia.view.searchview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;

import com.qihoo.gaia.browser.foundation.WebViewEx;
import com.qihoo.haosou.msearchpublic.util.DeviceUtils;

public class FWebView extends WebViewEx {
    public FWebView(Context context) {
        super(context);
        configureSettings();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureSettings() {
        final WebSettings settings = this.getSettings();

        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setSupportZoom(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setUseWideViewPort(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccess(true);
        settings.setGeolocationEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK serves cached resources even when they are expired, and uses the
        // network only when nothing is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setNeedInitialFocus(false);
        settings.setLoadWithOverviewMode(true);

        // The suffix is added to the existing user-agent string, so servers still see the standard
        // agent followed by the app tag and the DeviceUtils version name.
        settings.setUserAgentString(settings.getUserAgentString() +
                " PICASSO@360 gaia_app (" + DeviceUtils.getAppVersionName() + ")");

        this.setScrollbarFadingEnabled(true);
        this.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        this.setMapTrackballToArrowKeys(false); // use trackball directly

        // Runs last, after all settings, through the WebViewEx method of that name.
        removeLegacyJavascriptInterfaces();
    }

    public FWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configureSettings();
    }

    public FWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureSettings();
    }

    /**
     * Public, so it can also be assigned directly. Null means scroll changes go only to the
     * superclass.
     */
    public ScrollChangedListener scrollListener;

    /**
     * The listener sees the new and old scroll positions before super.onScrollChanged runs.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (scrollListener != null) {
            scrollListener.onScrolled(l, t, oldl, oldt);
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setOnScrollChangedListener(ScrollChangedListener l) {
        scrollListener = l;
    }

    public interface ScrollChangedListener {
        public void onScrolled(int l, int t, int oldl, int oldt);
    }
}
