/*
 * Keeps one flag per feature instance that tells whether the current page has been captured.
 * onPageFinished clears the flag. captureThumbnail sets it after asking BitmapCache to fill the
 * tab's bitmap. onReceiveEvent reads the flag or acts on it for callers.
 */
package com.qihoo.gaia.browser.feature.Feature_Snapshot;

import android.graphics.Bitmap;
import android.webkit.WebView;

import com.qihoo.gaia.browser.extension.Extension_WebViewClient;
import com.qihoo.gaia.browser.feature.FeatureBase;
import com.qihoo.gaia.browser.multitab.MultitabWebview;
import com.qihoo.gaia.intent.BitmapCache;
import com.qihoo.haosou.msearchpublic.util.BitmapUtils;

/**
 * 页面快照: captures the tab's page into BitmapCache under the tab id. A finished page makes the
 * snapshot stale.
 * Events: "isSnapshoted" gives a Boolean; "captureThumbnail" (Boolean force, int width, int height)
 * captures when forced or stale.
 */
public class Feature_Snapshot extends FeatureBase {
    /**
     * False at the start, so the first captureThumbnail event captures even when it is not forced.
     */
    private boolean snapshoted = false;

    @Override
    public void init() {
        super.init();
        setExtensionWebViewClient(new Extension_WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                snapshoted = false;
            }
        });
    }

    @Override
    public Object onReceiveEvent(String funcName, Object... params) {
        if ("isSnapshoted".equals(funcName)) {
            return snapshoted;
        } else if ("captureThumbnail".equals(funcName) && params.length == 3) {
            // Callers must pass a Boolean and two Integers in this order; any other types throw
            // ClassCastException.
            if ((Boolean) params[0] || !snapshoted) {
                captureThumbnail((Integer) params[1], (Integer) params[2]);
            }
            // Returns the flag after the call. It is still false when the capture was skipped
            // because the view was missing or the controller was not a tab.
            return snapshoted;
        }
        return super.onReceiveEvent(funcName, params);
    }

    private void captureThumbnail(final int width, final int height) {
        final WebView webView = getWebView();
        // Only tab views have an id to cache the bitmap under, so other controllers are skipped
        // and the flag stays false.
        if (webView == null || !(getWebViewController() instanceof MultitabWebview)) {
            return;
        }
        BitmapCache.getInstance().loadBitmap(((MultitabWebview) getWebViewController()).getId(), new BitmapCache.BitmapProcessor() {
            @Override
            public Bitmap process(Bitmap src) {
                // The processor receives src from BitmapCache and returns what captureWebView
                // draws at the requested size.
                return BitmapUtils.captureWebView(webView, width, height, src);
            }
        });
        // Set right after the request is handed to BitmapCache.
        snapshoted = true;
    }
}
