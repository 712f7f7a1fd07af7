/*
 * A play task whose title is always empty and whose type is the given website, or "" with the
 * one-argument constructor.
 */
package com.qihoo.gaia.video;

import android.webkit.WebView;

/**
 * A play task made by the browser for a video site page (website = the site's type) or for a
 * search-result video url; callers override onFailure and onSuccess.
 */
public class VideoResolveTask extends VideoPlayTask {

    public VideoResolveTask(String url) {
        this(url, "");
    }

    public VideoResolveTask(String url, String website) {
        super(url, "");
        this.type = website;
    }

    public void attachWebView(WebView webView) {
        setWebView(webView);
    }

    public void onFailure(Throwable err, boolean canTryOut) {
    }

    @Override
    public void onFailed(Throwable e, boolean canTryOut) {
        onFailure(e, canTryOut);
    }
}
