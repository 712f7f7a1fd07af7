/*
 * Checks a url against the 12306 host pattern and, on a match, has E12306Helper inject the token
 * into the view.
 */
package com.qihoo.gaia.browser.feature.Feature_E12306;

import android.content.Context;

import com.qihoo.gaia.browser.foundation.WebViewEx;

import java.util.regex.Pattern;

/**
 * 12306 pages get the session token once their title arrives, so their ticket messages validate.
 * Search pages already get it from JsInjectPlugin.
 */
public class TicketPageHelper {
    private static final Pattern TICKET_PAGE = Pattern.compile("^https?://([\\w-]+\\.)*12306\\.cn/.*");

    public static void handlePage(Context context, String url, WebViewEx view) {
        if (url != null && TICKET_PAGE.matcher(url).matches()) {
            E12306Helper.injectToken(view);
        }
    }
}
