/*
 * Carries one video page request. The url and title are fixed at construction; the site type, the
 * pre-crack flag and an optional WebView are set later. onSuccess and onFailed are empty hooks
 * that subclasses override to learn the result.
 */
package com.qihoo.gaia.video;

import android.webkit.WebView;

/**
 * One request to play a video page url with the video plugin; SmartVideoManager runs it and
 * reports the outcome through onSuccess / onFailed.
 */
public class VideoPlayTask {

    private final String url;
    private final String title;
    /**
     * Protected so subclasses can set it; the base constructor leaves it null.
     */
    protected String type;
    private boolean needPreCrack;
    /**
     * Optional; stays null unless setWebView is called.
     */
    private WebView webView;

    public VideoPlayTask(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    /** The video website of the url, "" when unknown. */
    public String getType() {
        return type;
    }

    public boolean needPreCrack() {
        return needPreCrack;
    }

    public void setNeedPreCrack(boolean needPreCrack) {
        this.needPreCrack = needPreCrack;
    }

    public WebView getWebView() {
        return webView;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public void onSuccess() {
    }

    /**
     * @param canTryOut whether the page may still be played another way
     */
    public void onFailed(Throwable e, boolean canTryOut) {
    }
}
