/*
 * A WebView tab for the multi-tab browser that carries its own identity and search state. The
 * constructor gives each instance a random UUID id and a creation time, and a manager links tabs
 * through parentId, with a fixed home id marking a tab opened from the home page. Every loadUrl,
 * every finished page and every received title passes the URL to checkSearchUrl, which replaces
 * searchType only when the detected type is visible. The idle flag turns false on a network URL
 * load and back to true on stopLoading or destroy, and the pool reads it to decide whether a
 * reused view must be stopped.
 */
package com.qihoo.gaia.browser.multitab;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.qihoo.gaia.browser.extension.Extension_WebChromeClient;
import com.qihoo.gaia.browser.extension.Extension_WebViewClient;
import com.qihoo.gaia.browser.feature.FeatureBase;
import com.qihoo.gaia.browser.foundation.WebViewController;
import com.qihoo.gaia.browser.foundation.WebViewEx;
import com.qihoo.gaia.config.UrlConfig;
import com.qihoo.gaia.view.searchview.SearchType;
import com.qihoo.haosou.msearchpublic.util.ApkInstaller;
import com.qihoo.haosou.msearchpublic.util.DebugUtil;
import com.qihoo.haosou.msearchpublic.util.ShareUrlUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.UUID;

public class MultitabWebview extends WebViewController {
    //搜索页面的URL模式
    private SearchType searchType;
    /**
     * Text stored with the tab by the manager's loadUrl from the search params; the pool resets it
     * to an empty string whenever the view is recycled.
     */
    private String pendingText;
    private String id;
    /**
     * Set at construction and refreshed by the pool on reuse; once the list grows past 10, the
     * manager moves the tab with the smallest value into the pool.
     */
    private long createdTime;
    /**
     * Id of the tab this one was opened from, or the home id; goBack in the manager uses it to
     * pick which tab to show after closing this one.
     */
    private String parentId;
    /**
     * Becomes false only after a network URL load. It is set back to true by the constructor,
     * stopLoading and destroy.
     */
    private boolean idle = true;
    /**
     * Holds the timestamp from the search params, set only when those params are enabled.
     */
    private Long tag;

    public Long getTag() {
        return tag;
    }

    public void setTag(Long tag) {
        this.tag = tag;
    }

    public String getPendingText() {
        return pendingText;
    }

    public void setPendingText(String pendingText) {
        this.pendingText = pendingText;
    }


    public SearchType getSearchType() {
        return searchType;
    }

    public void setSearchType(SearchType searchType) {
        this.searchType = searchType;
    }

    public String getId() {
        return id;
    }

    /**
     * Fixed id used as parentId for tabs with no parent tab; goBack treats a tab with this parent
     * as having no tab to return to and returns false.
     */
    static public String getHomeParentId() {
        return "51C850C0-0AC0-4155-8235-805D645F6873";
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parendId) {
        this.parentId = parendId;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long time) {
        createdTime = time;
    }

    public boolean isIdle() {
        return idle;
    }

    /**
     * Returns the q parameter of the current URL, decoded as UTF-8, only when both q and c are
     * present; for example a raw value "a%20b" gives "a b". A missing parameter, an empty q or a
     * decoding failure all give an empty string.
     */
    public String getQuery() {
        Map<String, String> params = ShareUrlUtil.parseParams(getUrl());
        String query = "";
        if (params.containsKey("q") && params.containsKey("c")) {
            String q = params.get("q");
            if (!TextUtils.isEmpty(q)) {
                try {
                    query = URLDecoder.decode(q, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    query = "";
                }
            }
        }
        return query;
    }

    @Override
    public void loadUrl(String url) {
        // Routes through the two-argument loadUrl so the idle and search type updates happen on both paths.
        loadUrl(url, null);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        // Only http and https URLs mark the tab busy; loading about:blank or a javascript: URL
        // leaves idle as it was.
        if (URLUtil.isNetworkUrl(url)) {
            idle = false;
        }
        super.loadUrl(url, additionalHttpHeaders);
        // Runs after the load is handed to super, so every load refreshes searchType, including
        // loads of non-network URLs.
        checkSearchUrl(url);
    }

    @Override
    public void destroy() {
        idle = true;
        super.destroy();
    }

    @Override
    public void stopLoading() {
        idle = true;
        // Clearing the type here keeps a view that is stopped on its way into or out of the pool
        // from carrying the previous page's search type.
        searchType = SearchType.Others;//将状态重置
        super.stopLoading();
    }

    public MultitabWebview(Context context) {
        super(context);
        idle = true;
        this.id = UUID.randomUUID().toString();
        this.createdTime = System.currentTimeMillis();
        // Hooks page finish and title receipt, so searchType is re-checked as navigation proceeds,
        // not only when loadUrl is called directly.
        addFeature(new FeatureBase() {
            Extension_WebViewClient extension_webViewClient = new Extension_WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    checkSearchUrl(url);
                }
            };

            Extension_WebChromeClient extension_webChromeClient = new Extension_WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    // The title callback needs the WebViewEx URL accessor; any other view type
                    // trips a debug assertion and skips the check.
                    if (view != null && view instanceof WebViewEx) {
                        final WebViewEx w = (WebViewEx) view;
                        checkSearchUrl(w.getUrlWithIntercept(false));
                    } else {
                        DebugUtil.assertTrue(false);
                    }
                }
            };

            @Override
            public void init() {
                super.init();
                setExtensionWebChromeClient(extension_webChromeClient);
                setExtensionWebViewClient(extension_webViewClient);
            }
        });
    }

    /**
     * 根据页面地址更新搜索类型
     *
     * @return 地址被跳过时返回true, 否则false
     */
    private boolean checkSearchUrl(String url) {
        // Whitelisted URLs and APK file paths are skipped and leave searchType untouched (true is
        // returned); any other URL runs detectType, and only a visible type replaces the current
        // one, so an invisible detection keeps the earlier value.
        boolean result = true;
        // Guarantees searchType is non-null after any check, even for a skipped URL.
        if (searchType == null) {
            searchType = SearchType.Others;
        }

        if (!UrlConfig.isWhiteListedUrl(url) && !ApkInstaller.isApkFile(ShareUrlUtil.getUrlPath(url))) {
            SearchType type = SearchType.detectType(url);
            if (type.isVisible()) {
                searchType = type;
            }
            result = false;
        }

        return result;
    }

}
