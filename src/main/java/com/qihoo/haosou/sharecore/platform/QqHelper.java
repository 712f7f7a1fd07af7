/*
 * Two routes to QQ and Qzone. The shareWithSso overloads build a link-share Bundle and hand it to
 * the Tencent SDK, and buildShareLink and buildQzoneLink produce a URL for the web share pages.
 * The two shareToQQ overloads differ only in which image keys they fill; the list overload goes to
 * Qzone instead.
 */
package com.qihoo.haosou.sharecore.platform;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

/**
 * QQ and Qzone shares: through the QQ client (SSO) or, without it, as a link to the web share
 * page.
 */
public class QqHelper {
    private static final String QQ_WEB_SHARE = "https://connect.qq.com/widget/shareqq/index.html";
    private static final String QZONE_WEB_SHARE = "https://sns.qzone.qq.com/cgi-bin/qzshare/cgi_qzshare_onekey";

    /**
     * Keys common to every SSO share: req_type 1, title, summary and target URL. Callers add the
     * image keys afterwards.
     */
    private static Bundle linkParams(String title, String content, String url) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", content);
        params.putString("targetUrl", url);
        return params;
    }

    public static void shareWithSso(Tencent tencent, Activity activity, String title, String content,
            String url, String imageUrl, IUiListener listener) {
        Bundle params = linkParams(title, content, url);
        // Single image: imageUrl holds the one URL passed in.
        params.putString("imageUrl", imageUrl);
        tencent.shareToQQ(activity, params, listener);
    }

    /** The thumbnail is what QQ shows in the chat; the image goes along as the large picture. */
    public static void shareWithSso(Tencent tencent, Activity activity, String title, String content,
            String url, String thumbUrl, String imageUrl, IUiListener listener) {
        Bundle params = linkParams(title, content, url);
        params.putString("imageUrl", thumbUrl);
        // imageLocalUrl carries the second image argument exactly as given; nothing here checks
        // its form.
        params.putString("imageLocalUrl", imageUrl);
        tencent.shareToQQ(activity, params, listener);
    }

    public static void shareWithSso(Tencent tencent, Activity activity, String title, String content,
            String url, ArrayList<String> imageUrls, IUiListener listener) {
        Bundle params = linkParams(title, content, url);
        // Qzone takes a list under the same imageUrl key, stored as a string array list rather
        // than a single string. Only this overload calls shareToQzone.
        params.putStringArrayList("imageUrl", imageUrls);
        tencent.shareToQzone(activity, params, listener);
    }

    /** Returns "" without a target url. */
    public static String buildShareLink(String title, String content, String url, String imageUrl) {
        return buildLink(QQ_WEB_SHARE, title, content, url, imageUrl);
    }

    /**
     * Same parameters and rules as buildShareLink, but for the Qzone page; it also gives an empty
     * string without a url.
     */
    public static String buildQzoneLink(String title, String content, String url, String imageUrl) {
        return buildLink(QZONE_WEB_SHARE, title, content, url, imageUrl);
    }

    private static String buildLink(String base, String title, String content, String url, String imageUrl) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Uri.Builder b = Uri.parse(base).buildUpon().appendQueryParameter("url", url);
        if (!TextUtils.isEmpty(title)) {
            b.appendQueryParameter("title", title);
        }
        if (!TextUtils.isEmpty(content)) {
            b.appendQueryParameter("summary", content);
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            b.appendQueryParameter("pics", imageUrl);
        }
        return b.build().toString();
    }
}
