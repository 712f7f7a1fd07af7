/*
 * Lets web pages open native apps. A script from JumpAppUrl is injected into every page at
 * page-finished and on progress changes, and the page reports a scheme URL back by writing a
 * tagged console message, which SchemeJumper handles. App events swap the injected script in
 * place. The jumper's fallback callback either loads an intent URL or asks the user before loading
 * a fallback URL.
 */
package com.qihoo.gaia.browser.feature.Feature_OpenInApp;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.gaia.R;
import com.qihoo.gaia.browser.extension.Extension_WebChromeClient;
import com.qihoo.gaia.browser.feature.FeatureBase;
import com.qihoo.gaia.browser.feature.Feature_JsInject.InjectRule;
import com.qihoo.gaia.browser.feature.Feature_JsInject.JsInjectUrlRules;
import com.qihoo.gaia.browser.feature.Feature_JsInject.JsInjectManager;
import com.qihoo.gaia.browser.foundation.WebViewEx;
import com.qihoo.haosou._public.event.Events;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.core.dialog.CustomDialog;
import com.qihoo.haosou.jump.JumpAppUrl;
import com.qihoo.haosou.jump.JumpScheme;
import com.qihoo.haosou.jump.SchemeJumper;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

public class Feature_OpenInApp extends FeatureBase {
    private WebViewEx webView;
    private SchemeJumper mOpenApp = new SchemeJumper();
    private InjectRule injectRule;
    /**
     * Without a WebView it returns before creating the rule, registering on the bus or installing
     * the chrome client, so none of the handlers below are hooked up.
     */
    @Override
    public void init() {
        super.init();
        webView = getWebView();
        if (webView == null) {
            LogUtil2.assertTrue(false);
            return;
        }
        mOpenApp.setCallback(onOpenAppListener);
        String appUrl = JumpAppUrl.get();
        injectRule = new InjectRule(
                JsInjectUrlRules.MATCH_ALL,
                new String[] { appUrl },
                new InjectRule.TimingType[] { InjectRule.TimingType.JI_TIMING_ON_PAGE_FINISHED, InjectRule.TimingType.JI_TIMING_ON_PROGRESS_CHANGED });
        // The rule is kept in a field so that app events can replace its script without adding a
        // second rule. refresh applies the changed config.
        JsInjectManager.getInstance().getConfig(webView).addRule(injectRule);

        JsInjectManager.getInstance().refresh(JsInjectManager.getInstance().getConfig(webView));
        QEventBus.getEventBus().register(this);
        setExtensionWebChromeClient(extension_webChromeClient);
    }

    @Override
    public void unInit() {
        super.unInit();
        QEventBus.getEventBus().unregister(this);
    }

    Extension_WebChromeClient extension_webChromeClient = new Extension_WebChromeClient() {
        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            if (!TextUtils.isEmpty(message)) {
                LogUtil2.log("message = " + message);
                // Only messages that both start with the tag and contain the jump scheme prefix
                // are forwarded. All other console output is only logged.
                if (message.contains(JumpScheme.getPrefix()) && message.startsWith("$web_app#scheme_url:")) {
                    mOpenApp.handleSchemeUrl(getWebViewController().getContext(), message);
                }
            }
        }
    };

    public void onEventMainThread(Events.AppEvent appEvent) {
        if (null == appEvent) {
            return;
        }

        final String appUrl = JumpAppUrl.get();
        if (!TextUtils.isEmpty(appUrl)) {
            // The update is posted to the main looper and skipped when there is no WebView or
            // rule. An empty app URL leaves the old script in place.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null && injectRule != null) {
                        injectRule.setScripts(new String[] {appUrl});
                        JsInjectManager.getInstance().refresh(JsInjectManager.getInstance().getConfig(webView));
                    }
                }
            });
        }
    }

    SchemeJumper.JumpCallback onOpenAppListener = new SchemeJumper.JumpCallback() {
        @Override
        public void onOpened() {
        }

        @Override
        public void onError(String msg) {
        }

        @Override
        public void onFallback(String intentUrl, final String fallbackUrl) {
            WebViewEx webView = getWebView();
            if (webView == null) {
                LogUtil2.assertTrue(false);
                return;
            }
            // An intent URL takes precedence. A fallback URL alone raises a confirm dialog whose
            // positive button loads it through the controller, while cancel only dismisses the
            // dialog.
            if (!TextUtils.isEmpty(intentUrl)) {
                webView.loadUrl(intentUrl);
            } else if (TextUtils.isEmpty(intentUrl) && !TextUtils.isEmpty(fallbackUrl)) {
                new CustomDialog.Builder(webView.getContext()).setTitle(R.string.alert).setMessage(R.string.no_function_app_use_leidian_open)
                        .setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getWebViewController().loadUrl(fallbackUrl);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
        }
    };

}
