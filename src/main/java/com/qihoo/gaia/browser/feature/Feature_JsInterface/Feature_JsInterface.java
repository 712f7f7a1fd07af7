/*
 * Singleton feature that ties JsInterfaceManager into the browser. Prompts go to handleJsPrompt,
 * every finished page gets the script for that view's own bridges, and init exposes the Position
 * object as a native interface.
 */
package com.qihoo.gaia.browser.feature.Feature_JsInterface;

import android.text.TextUtils;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.qihoo.gaia.browser.extension.Extension_WebChromeClient;
import com.qihoo.gaia.browser.extension.Extension_WebViewClient;
import com.qihoo.gaia.browser.feature.FeatureBase;
import com.qihoo.gaia.browser.feature.Feature_JsInject.JsInjectManager;
import com.qihoo.gaia.jsInterface.Position;

/**
 * One instance serves every WebViewController, so its extensions act on the view they are given.
 * It answers the prompt calls of JsInterfaceManager's bridges, defines a view's own bridges when a
 * page finishes, and adds the location bridge "position" that the injected geolocation script
 * reads.
 */
public class Feature_JsInterface extends FeatureBase {
    /**
     * Shared by every controller, so any state kept in this class is common to all views.
     */
    private static Feature_JsInterface sInstance;

    public static synchronized FeatureBase getInstance() {
        if (sInstance == null) {
            sInstance = new Feature_JsInterface();
        }
        return sInstance;
    }

    private Feature_JsInterface() {
        setExtensionWebChromeClient(new Extension_WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // A prompt that is not a bridge call returns false, so the WebView handles it the
                // usual way.
                return JsInterfaceManager.getInstance().handleJsPrompt(view, message, result);
            }
        });
        setExtensionWebViewClient(new Extension_WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The bridges are defined again after every page, because a new document starts
                // without the window properties that the previous script set.
                String script = JsInterfaceManager.getInstance().getInjectScript(view);
                if (!TextUtils.isEmpty(script)) {
                    JsInjectManager.getInstance().injectScript(view, "javascript:" + script);
                }
            }
        });
    }

    @Override
    public void init() {
        super.init();
        WebView webView = getWebView();
        // Added only when the view exists and Position allows injection. Unlike the prompt
        // bridges, a native interface stays on the view across page loads.
        if (webView != null && Position.GetInstace().canInject()) {
            webView.addJavascriptInterface(Position.GetInstace(), "position");
        }
    }
}
