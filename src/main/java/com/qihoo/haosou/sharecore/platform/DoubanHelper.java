/*
 * Builds the Douban share-page URL from the given fields and shows it in a JavaScript-enabled
 * WebView inside a dialog. The listener hears only about load errors and cancellation;
 * onShareSuccess and onShareCancel are never called from here.
 */
package com.qihoo.haosou.sharecore.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qihoo.haosou.res.R;
import com.qihoo.haosou.sharecore.douban.auth.ShareActionListener;

/**
 * Douban share through Douban's web share page, shown in a dialog (layout share_core_auth_web).
 * Closing the dialog reports onDialogCancel; a page that cannot load reports onShareError.
 */
public class DoubanHelper {
    private static final String SHARE_PAGE = "https://www.douban.com/share/service";

    public static void shareToDouban(Activity activity, String content, String title, String url,
            String href, String imageUrl, final ShareActionListener listener) {
        Uri.Builder b = Uri.parse(SHARE_PAGE).buildUpon()
                .appendQueryParameter("href", TextUtils.isEmpty(href) ? url : href)
                .appendQueryParameter("name", title == null ? "" : title)
                .appendQueryParameter("text", content == null ? "" : content);
        // The image parameter is left out entirely when there is no image URL.
        if (!TextUtils.isEmpty(imageUrl)) {
            b.appendQueryParameter("image", imageUrl);
        }
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.share_core_auth_web);
        WebView webView = (WebView) dialog.findViewById(R.id.s_auth_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                dialog.dismiss();
                listener.onShareError(new Exception(description));
            }
        });
        // Back cancels the dialog, and that cancellation reaches onDialogCancel.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                listener.onDialogCancel();
            }
        });
        // Loading starts before show. Both run on the caller's thread, which must be the UI thread
        // for WebView and Dialog.
        webView.loadUrl(b.build().toString());
        dialog.show();
    }
}
