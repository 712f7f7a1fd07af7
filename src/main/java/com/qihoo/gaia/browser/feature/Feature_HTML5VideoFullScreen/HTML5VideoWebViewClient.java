/*
 * After each page load, injects JavaScript into the controller's WebView in a fixed order: scripts
 * listed for matching sites in the MsoConfig held by QihooApplication, then a video preload script
 * when the device is on Wi-Fi, then a script that intercepts video playback. onPageFinished
 * triggers injectJsForVideoSite, which runs all three steps. The controller supplies the current
 * URL, the WebView and the context, and JsInjectManager performs every injection.
 */
package com.qihoo.gaia.browser.feature.Feature_HTML5VideoFullScreen;

import android.os.Build;
import android.webkit.WebView;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.bean.MsoConfig;
import com.qihoo.gaia.browser.extension.Extension_WebViewClient;
import com.qihoo.gaia.browser.feature.Feature_JsInject.JsInjectManager;
import com.qihoo.gaia.browser.foundation.WebViewController;
import com.qihoo.haosou.msearchpublic.util.NetworkUtil;

import java.util.regex.Pattern;

/**
 * Holds the controller passed at construction and reads it on every page load, so the controller
 * must outlive this client.
 */
public class HTML5VideoWebViewClient extends Extension_WebViewClient{
    WebViewController webViewController;

    public HTML5VideoWebViewClient(WebViewController webViewController) {
        this.webViewController = webViewController;
    }

    @Override
    public void onPageFinished(WebView webView, String s) {
        super.onPageFinished(webView, s);
        // Runs after the base class has handled the finished page, on every page finish, including
        // reloads of the same URL.
        injectJsForVideoSite();

    }

    /**
     * Injects at most one configured script per page, from the first site entry whose URL test
     * passes; an entry whose test fails lets the loop go on to later entries.
     */
    private void injectJsForV5VideoSite() {
        MsoConfig msoConfig = QihooApplication.getInstance().getMsoConfig();
        if (msoConfig != null) {
            MsoConfig.NonPluginVideoSite[] videoSites = msoConfig.getNonplugin_video_sites();

            if (videoSites != null) {
                String currentUrl = webViewController.getUrl();
                if(currentUrl!=null){
                    for (MsoConfig.NonPluginVideoSite nonPluginVideoSite :videoSites) {
                        if (currentUrl.contains(nonPluginVideoSite.getWebsite())) {
                            // Entries whose minimum API level is above the device's SDK_INT are
                            // skipped.
                            if (android.os.Build.VERSION.SDK_INT >= nonPluginVideoSite.getMinSdkVer()) {
                                String urlStart = nonPluginVideoSite.getUrlStart();
                                String urlPattern = nonPluginVideoSite.getUrlPattern();
                                // A non-empty urlStart takes precedence, and urlPattern is
                                // consulted only when urlStart is null or empty; an entry with
                                // neither injects nothing.
                                if (urlStart != null && !urlStart.isEmpty()) {
                                    if (currentUrl.startsWith(urlStart)) {
                                        JsInjectManager.getInstance().injectScript(webViewController.getWebView(), nonPluginVideoSite.getInjectJs());
                                        break;
                                    }
                                } else if (urlPattern != null && !urlPattern.isEmpty()) {
                                    // The pattern is compiled on each call, and find() accepts a
                                    // match anywhere in the URL, ignoring case.
                                    Pattern pattern = Pattern.compile(urlPattern,Pattern.CASE_INSENSITIVE);
                                    if (pattern != null) {
                                        if (pattern.matcher(currentUrl).find()) {
                                            JsInjectManager.getInstance().injectScript(webViewController.getWebView(), nonPluginVideoSite.getInjectJs());
                                            break;
                                        }
                                    }
                                }

                            }
                        }
                    }
                }

            }
        }


    }

    /**
     * The playback script sets a flag in the body's dataset, so injecting again into the same
     * document adds no second set of listeners. When the page's _VideoEnabledWebView bridge
     * reports no connection or no Wi-Fi, each play event pauses the video and remembers it.
     * window.__webview_video_play later resumes that video, setting a mark that lets the listener
     * pass this play; a setTimeout clears the mark. Only video elements present at injection time
     * get listeners unless jQuery or Zepto is present.
     */
    public void injectJsForVideoSite() {
        // 动态配置js注入
        injectJsForV5VideoSite();

        // WIFI状态下自动缓存视频元数据的功能
        if (NetworkUtil.isWifi(webViewController.getContext())) {
            // Polls every 300 ms until a video element exists, sets the first one's preload to
            // auto, then stops the timer; on a page without video the polling never stops.
            JsInjectManager.getInstance().injectScript(webViewController.getWebView(),
                    "javascript:(function() {" +
                            "var findVideoTimer = setInterval(function(){" +
                            "var video = document.getElementsByTagName('video');" +
                            "if(video.length > 0){" +
                            "video[0].preload = 'auto';" +
                            "clearInterval(findVideoTimer);" +
                            "findVideoTimer = null;" +
                            "}" +
                            "}, 300);" +
                            "})();");
        }

        // 禁止webview自动播放视频劫持视频播放
        JsInjectManager.getInstance().injectScript(webViewController.getWebView(),
                "javascript:(function() {" +
                        "window.__current_video_ele = null, window.__current_video_play_mark = !1;" +
                        "if (document.body.dataset.__360app_reload_network != 'start') {" +
                        "document.body.dataset.__360app_reload_network = 'start';" +
                        "function e() {" +
                        "if (!_VideoEnabledWebView.checkNetworkConnected() || !_VideoEnabledWebView.checkNetworkIsInWifi()) return 'pause'}" +
                        "function t(t) {" +
                        "e() == 'pause' && !window.__current_video_play_mark && (t.pause(), window.__current_video_ele = t)}" +
                        "if (window._VideoEnabledWebView && _VideoEnabledWebView.checkNetworkConnected && _VideoEnabledWebView.checkNetworkIsInWifi) {" +
                        "if (window.jQuery || window.Zepto) $('video').on('play', function() {" +
                        "t($(this)[0])" +
                        "});" +
                        "else {" +
                        "var n = document.getElementsByTagName('video');" +
                        "for (var r = n.length - 1; r >= 0; r--) n[r].addEventListener('play', function(e) {" +
                        "t(e.target)" +
                        "}, !1)}" +
                        "}" +
                        "window.__webview_video_play = function() {" +
                        "window.__current_video_ele && (window.__current_video_play_mark = !0, window.__current_video_ele.play(), setTimeout(function() {" +
                        "window.__current_video_play_mark = !1" +
                        "}))" +
                        "}}" +
                        "})();");
    }
}
