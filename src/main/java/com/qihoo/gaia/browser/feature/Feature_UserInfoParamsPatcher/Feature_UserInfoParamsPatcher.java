/*
 * Adds user info parameters to URLs on a fixed set of domains by hooking two points of a web view.
 * The load interceptor rewrites the request of a loadUrl call in place, and
 * shouldOverrideUrlLoading replaces a link navigation with a new load of the patched URL. Both
 * paths check the same gates in the same order: a non-empty URL, a host pattern match, no
 * "&userid=" yet, a config present and a whitelisted URL. They also build the new URL the same
 * way.
 */
package com.qihoo.gaia.browser.feature.Feature_UserInfoParamsPatcher;

import android.text.TextUtils;
import android.webkit.WebView;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.bean.MsoConfig;
import com.qihoo.gaia.browser.extension.Extension_WebViewClient;
import com.qihoo.gaia.browser.extension.Extension_WebViewInterceptor;
import com.qihoo.gaia.browser.feature.FeatureBase;
import com.qihoo.haosou._public.funccount.UrlCount;

import java.util.regex.Pattern;

/**
 *  为URL加上用户信息参数
 */
public class Feature_UserInfoParamsPatcher extends FeatureBase {

    /**
     * Matches http or https, then zero or more word-character labels each followed by a dot, then
     * one of four names under .com, then a slash. A label containing a hyphen, or a URL with
     * nothing after ".com", does not match.
     */
    private static final Pattern hostPattern = Pattern.compile("^http(s)?://(\\w+\\.)*(tansuo|haosou|so|leidian)\\.com/.*");

    @Override
    public void init() {
        super.init();
        setExtensionWebViewInterceptor(new Extension_WebViewInterceptor() {
            // Returning true tells the caller to use request.url in place of the original URL;
            // every false return leaves the request untouched.
            @Override
            public boolean intercept_LoadUrl(Extension_WebViewInterceptor.LoadRequest request) {
                if (request == null) {
                    return false;
                }

                if (TextUtils.isEmpty(request.url)) {
                    return false;
                }

                if (!hostPattern.matcher(request.url).matches()) {
                    return false;
                }

                // A URL that already carries this parameter is left alone.
                if (request.url.contains("&userid=")) {
                    return false;
                }

                MsoConfig config = QihooApplication.getInstance().getMsoConfig();
                if (config == null) {
                    return false;
                }

                MsoConfig.InjectJs js = config.getIndectjs();
                if (js == null || !js.UrlIsInWhiteList(request.url)) {
                    return false;
                }

                // The parameters go before the fragment. For "A?q=1#f" with parameters P, the
                // pieces are "A?q=1" and "f"; the separator is empty because a '?' exists, so the
                // result is "A?q=1P#f". Without a '?', "A#f" becomes "A?P#f".
                String[] pieces = request.url.split("#");
                if (pieces.length > 0) {
                    String separator = request.url.contains("?") ? "" : "?";
                    String url = String.format(
                            "%s%s%s",
                            pieces[0], separator, UrlCount.getUserInfoParam(QihooApplication.getInstance()));
                    if (pieces.length > 1) {
                        url = String.format("%s#%s", url, pieces[1]);
                    }

                    request.url = url;
                }

                return true;
            }
        });

        setExtensionWebViewClient(new Extension_WebViewClient() {
            // Returning true stops the web view from loading the original URL and loads the
            // patched one through view.loadUrl instead. Gated-out URLs return false and load
            // normally.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (TextUtils.isEmpty(url)) {
                    return false;
                }

                if (!hostPattern.matcher(url).matches()) {
                    return false;
                }

                if (url.contains("&userid=")) {
                    return false;
                }

                MsoConfig config = QihooApplication.getInstance().getMsoConfig();
                if (config == null) {
                    return false;
                }

                MsoConfig.InjectJs js = config.getIndectjs();
                if (js == null || !js.UrlIsInWhiteList(url)) {
                    return false;
                }

                String[] pieces = url.split("#");
                if (pieces.length > 0) {
                    String separator = url.contains("?") ? "" : "?";
                    String urlTo = String.format(
                            "%s%s%s",
                            pieces[0], separator, UrlCount.getUserInfoParam(QihooApplication.getInstance()));
                    if (pieces.length > 1) {
                        urlTo = String.format("%s#%s", urlTo, pieces[1]);
                    }

                    view.loadUrl(urlTo);
                }

                return true;
            }
        });

    }
}
