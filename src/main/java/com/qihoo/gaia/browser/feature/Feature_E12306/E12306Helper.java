/*
 * One static call: it takes the token script from JsScripts and hands it, together with the view,
 * to JsInjectManager, which performs the injection.
 */
package com.qihoo.gaia.browser.feature.Feature_E12306;

import android.webkit.WebView;

import com.qihoo.gaia.browser.feature.Feature_JsInject.JsInjectManager;
import com.qihoo.haosou.jump.JsScripts;

/**
 * Injects into ticket pages; JsInjectManager lists it among the callers allowed to.
 */
public class E12306Helper {

    /**
     * Gives the page the session token that E12306WebChromeClient checks in its console messages.
     */
    public static void injectToken(WebView view) {
        JsInjectManager.getInstance().injectScript(view, JsScripts.getMseTokenScript());
    }
}
