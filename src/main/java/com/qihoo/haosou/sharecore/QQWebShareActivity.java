/*
 * Shows a web share page inside this activity. The URL and the night-mode flag come from the
 * launching intent's extras, and back moves through the page history before it leaves.
 */
package com.qihoo.haosou.sharecore;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qihoo.haosou.res.R;

/**
 * Opens the QQ or Qzone web share page ("share_url") in a WebView; in night mode a mask covers
 * it.
 */
public class QQWebShareActivity extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qq_web_share);
        boolean isNightMode = getIntent().getBooleanExtra("is_night_mode", false);
        // The mask is shown only when the caller passed is_night_mode as true; without that extra
        // it stays gone.
        findViewById(R.id.qq_mask_view).setVisibility(isNightMode ? View.VISIBLE : View.GONE);
        webView = (WebView) findViewById(R.id.qq_web);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes the WebView load followed links itself instead of handing
        // them to an external browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("share_url");
        // Without a share_url extra the activity closes at once and nothing is loaded.
        if (url == null) {
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back first steps through pages visited in the WebView; the default back, which closes
        // the activity, runs only when there is no earlier page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
