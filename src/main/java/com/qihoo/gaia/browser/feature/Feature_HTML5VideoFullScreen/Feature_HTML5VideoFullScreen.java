/*
 * Sets up HTML5 video full-screen support by installing a custom chrome client and web view
 * client. It also exposes a JavaScript interface that receives the same chrome client instance.
 * Any failure during setup is caught and reported through LogUtil2.logAssert, so init still
 * returns normally. Events let other code hide the full-screen player or ask whether video is full
 * screen. Both events go through whichever chrome client extension is currently set.
 */
package com.qihoo.gaia.browser.feature.Feature_HTML5VideoFullScreen;

import com.qihoo.gaia.browser.feature.FeatureBase;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

public class Feature_HTML5VideoFullScreen extends FeatureBase {

    @Override
    public void init() {
        super.init();

        try {//重写 WebChromeClient

            HTML5VideoWebChromeClient html5VideoWebChromeClient = new HTML5VideoWebChromeClient(getWebViewController());
            setExtensionWebChromeClient(html5VideoWebChromeClient);
            setExtensionWebViewClient(new HTML5VideoWebViewClient(getWebViewController()));
            HTML5VideoFullScreenJSInterface jsInterface = new HTML5VideoFullScreenJSInterface(getWebViewController(), html5VideoWebChromeClient);
            if (getWebView() != null) {
                // The interface is registered under its TAG constant as the script-visible name,
                // and only when a WebView exists.
                getWebView().addJavascriptInterface(jsInterface, HTML5VideoFullScreenJSInterface.TAG);
            }
        } catch (Throwable error) {
            //重写WebChromeClient失败
            LogUtil2.logAssert(false, error.toString());
        }
    }

    @Override
    public Object onReceiveEvent(String eventName, Object... paras) {
        if ("hideFullScreenVideo".equals(eventName)) {//隐藏全屏播放器
            if (getExtensionWebChromeClient() != null) {
                getExtensionWebChromeClient().onHideCustomView();
            }
        } else if ("isVideoFullscreen".equals(eventName)) {//视频是否是全屏播放状态
            if (getExtensionWebChromeClient() != null) {
                // Reports false when the installed chrome client is another type; with a null
                // client, the base class result is returned instead.
                return !(getExtensionWebChromeClient() instanceof HTML5VideoWebChromeClient) ? false : ((HTML5VideoWebChromeClient) getExtensionWebChromeClient()).isVideoFullscreen();
            }
        }

        return super.onReceiveEvent(eventName, paras);
    }
}
