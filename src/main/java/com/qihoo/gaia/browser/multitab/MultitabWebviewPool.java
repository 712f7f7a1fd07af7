/*
 * Holds views removed from the tab list for reuse, first in first out: add appends and
 * getOneIdleInstance takes index 0, refreshing its creation time and stopping it if busy. The
 * manager also attaches the pool as a feature to each view it builds, so whenever such a view
 * finishes a page other than about:blank, the first pooled view is stopped if it is still loading.
 */
package com.qihoo.gaia.browser.multitab;

import android.webkit.WebView;

import com.qihoo.gaia.browser.extension.Extension_WebViewClient;
import com.qihoo.gaia.browser.feature.FeatureBase;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MultitabWebviewPool extends FeatureBase {
    private List<MultitabWebview> idleList = new CopyOnWriteArrayList<MultitabWebview>();
    Extension_WebViewClient extensionWebViewClient = new Extension_WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!"about:blank".equals(url) && idleList.size() != 0) {
                MultitabWebview webview = idleList.get(0);
                if (!webview.isIdle()) {
                    webview.stopLoading();
                }
            }
        }
    };

    public MultitabWebviewPool() {
        setExtensionWebViewClient(extensionWebViewClient);
    }

    public void add(MultitabWebview webview) {
        // Clears the pending text so a reused view carries none from its previous tab.
        webview.setPendingText("");
        idleList.add(webview);
    }

    /**
     * 取得一个空闲实例
     */
    public MultitabWebview getOneIdleInstance() {
        MultitabWebview tmp = null;
        if (idleList.size() > 0) {
            MultitabWebview w = idleList.remove(0);
            tmp = w;
            // A fresh creation time keeps a reused view from being the first eviction candidate
            // right after it is listed again.
            tmp.setCreatedTime(System.currentTimeMillis());
            if (!tmp.isIdle()) {
                tmp.stopLoading();
            }
        }
        return tmp;
    }

    /**
     * Destroys every pooled view and empties the list; reset in the manager calls this.
     */
    public void destroy() {
        for (MultitabWebview v : idleList) {
            v.destroy();
        }
        idleList.clear();
    }

    public List<MultitabWebview> getIdleInstances() {
        return idleList;
    }

}
