/*
 * Feature whose only work is a WebViewClient extension that passes each navigation to
 * ExternalAppChecker. Returning true tells the WebView that the url was consumed.
 */
package com.qihoo.gaia.browser.feature.Feature_ActivityLauncher;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.browser.extension.Extension_WebViewClient;
import com.qihoo.gaia.browser.feature.FeatureBase;

/**
 * 事件分发处理插件: a link the WebView cannot show (tel:, sms:, mailto:, market:, intent:, an
 * app's scheme) starts the activity that handles it, and the page stays where it is.
 */
public class Feature_ActivityLauncher extends FeatureBase {

    @Override
    public void init() {
        super.init();
        setExtensionWebViewClient(new Extension_WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Context context = view.getContext();
                // A view created with a context that is not an Activity cannot start activities
                // through that context, so the application's current activity is used instead.
                Activity activity = (context instanceof Activity) ? (Activity) context
                        : QihooApplication.getInstance().getCurrentActivity();
                // intent: urls are tried first. openInApp would refuse them anyway, because
                // isWebViewUrl lists intent:.
                return ExternalAppChecker.openByIntent(activity, url) || ExternalAppChecker.openInApp(activity, url);
            }
        });
    }
}
