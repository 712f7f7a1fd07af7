/*
 * Shows a titled page in a WebView, taking the title and url from the launching intent's extras.
 * Any link the page navigates to, or opens in a new window, goes to BrowserActivity instead of
 * loading here. Feature_URLJump installs the client extensions that do this redirect, and the
 * controller is destroyed in onDestroy.
 */
package com.qihoo.gaia.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.qihoo.gaia.R;
import com.qihoo.gaia.browser.extension.Extension_WebChromeClient;
import com.qihoo.gaia.browser.extension.Extension_WebViewClient;
import com.qihoo.gaia.browser.feature.FeatureBase;
import com.qihoo.gaia.browser.feature.Feature_NightMode.Feature_NightMode;
import com.qihoo.gaia.browser.foundation.WebViewController;
import com.qihoo.gaia.browser.wrapper.SimpleWebViewWrapper;
import com.qihoo.gaia.intent.IntentBuilder;

public class SettingWebInfoActivity extends BaseActivity {

    private TextView textView;
    private WebViewController webViewController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_web_info);
        textView = (TextView) findViewById(R.id.back);
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webViewController = ((SimpleWebViewWrapper)findViewById(R.id.qihooWebview_info))
                .getWebViewController();
        webViewController.addFeature(new Feature_URLJump());
        webViewController.addFeature(new Feature_NightMode());

        // Missing extras leave the title and page blank, and any exception while reading them is
        // caught, leaving the screen empty.
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                textView.setText(bundle.getString("title"));
                webViewController.loadUrl(bundle.getString("url"));
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller is nulled after destroy, so nothing here may use it after onDestroy.
        webViewController.destroy();
        webViewController = null;
    }

    private class Feature_URLJump extends FeatureBase{
        Extension_WebViewClient extensionWebViewClient = new Extension_WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                new IntentBuilder(SettingWebInfoActivity.this).setTargetClass(BrowserActivity.class)
                        .putExtra("intent_from_where", "intent_from_self")
                        .putExtra("url", url).start();
                return true;
            }
        };

        Extension_WebChromeClient extensionWebChromeClient = new Extension_WebChromeClient(){
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                WebView.HitTestResult result = view.getHitTestResult();
                String data = result.getExtra();
                if (!TextUtils.isEmpty(data)) {
                    new IntentBuilder(SettingWebInfoActivity.this).setTargetClass(BrowserActivity.class)
                            .putExtra("intent_from_where", "intent_from_self")
                            .putExtra("url", data).start();
                    return true;
                }
                return false;
            }
        };

        @Override
        public void init() {
            super.init();
            setExtensionWebViewClient(extensionWebViewClient);
            setExtensionWebChromeClient(extensionWebChromeClient);
        }
    }
}
