/*
 * Both methods build "name=value; domain=host; path=/" strings and hand them to the WebView
 * CookieManager singleton. They then flush it, so the cookies are written to storage before the
 * method returns.
 */
package com.qihoo.haosou._public.http;

import android.content.Context;
import android.net.Uri;
import android.webkit.CookieManager;

import com.qihoo.haosou.msearchpublic.endpoint.SearchConfig;

import java.util.Map;

/**
 * Sets the cookies that pages of the app's hosts read, in the WebView cookie store.
 */
public class CookieMgr {

    public static void setCookies(Context context, String host, Map<String, String> params) {
        // A null host or map sets nothing. A null key or value inside the map is written as the
        // text "null".
        if (params == null || host == null) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            cookieManager.setCookie("http://" + host, entry.getKey() + "=" + entry.getValue()
                    + "; domain=" + host + "; path=/");
        }
        cookieManager.flush();
    }

    /** Tells the search pages whether images are blocked (no-image mode). */
    public static void setImageBlockCookie(Context context, boolean blockImages) {
        String host = Uri.parse(SearchConfig.baseUrl).getHost();
        CookieManager cookieManager = CookieManager.getInstance();
        // Writes "imgblock=1" or "imgblock=0" on the search base url, scoped to its host.
        cookieManager.setCookie(SearchConfig.baseUrl, "imgblock=" + (blockImages ? 1 : 0)
                + "; domain=" + host + "; path=/");
        cookieManager.flush();
    }
}
