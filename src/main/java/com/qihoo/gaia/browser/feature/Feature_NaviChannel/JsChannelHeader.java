/*
 * Bridges two JavaScript calls from the result-page header to the event bus. pageFinish posts a
 * web-view event carrying the web view given at construction. header_gotoTab posts a title event
 * with the tab type, which the channel feature's tab-switch listener turns into a new search.
 */
package com.qihoo.gaia.browser.feature.Feature_NaviChannel;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.qihoo.gaia._eventdefs.ViewEvents;
import com.qihoo.gaia.intent.BaseJsInterface;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

public class JsChannelHeader extends BaseJsInterface {
    
    public JsChannelHeader(WebView webView) {
        this.webView = webView;
    }
    @JavascriptInterface
    public void pageFinish() {
        LogUtil2.info("FunctionTracer", "receive page finish js");
        QEventBus.getEventBus().post(new ViewEvents.WebViewEvent(webView));
    }

    @JavascriptInterface
    public void header_gotoTab(String tabType) {
        QEventBus.getEventBus().post(new ViewEvents.TitleEvent(tabType));
    }


    private WebView webView   = null;

}
