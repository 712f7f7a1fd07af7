/*
 * Exposes three actions to the injected error page: reload, open system settings, and go back.
 * JavaScript bridge calls arrive off the UI thread, so reload and back are posted to the WebView.
 * A one-second window throttles reloads.
 */
package com.qihoo.gaia.browser.feature.Feature_ErrorPage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.qihoo.gaia.intent.BaseJsInterface;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

/**
 * 异常页正常的回调接口
 */
public class JsWebErrorPage extends BaseJsInterface {
    /**
     * Starting at -1 makes the first refresh always pass the one-second check.
     */
    private long lastTime = -1;
    private WebView webView;

    public JsWebErrorPage(WebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public void refresh() {
        //防爆按钮
        if (System.currentTimeMillis() - lastTime < 1000) return;
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.reload();
            }
        });
        // Updated only for accepted calls, so each accepted reload opens a 1000 ms window in which
        // further calls are ignored.
        lastTime = System.currentTimeMillis();
    }

    @JavascriptInterface
    public void networksetting() {
        try {
            // Opens the general system settings screen. A failure to start it is printed and
            // swallowed.
            webView.getContext().startActivity(new Intent(Settings.ACTION_SETTINGS));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void goback() {
        LogUtil2.debug( getClass().toString(),"goback");
        webView.post(new Runnable() {
            @Override
            public void run() {
                Context context = webView.getContext();
                // Only an Activity context triggers a back press; any other context does nothing.
                if (null != context && context instanceof Activity) {
                    ((Activity) context).onBackPressed();
                }
            }
        });
    }
}
