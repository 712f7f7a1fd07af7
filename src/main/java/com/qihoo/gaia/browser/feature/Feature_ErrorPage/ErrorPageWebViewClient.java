/*
 * Turns a WebView load failure into a themed error page built from a script. Failures that match
 * the ad filter are let through with no page. For network-class errors, it loads the error or
 * bawdry script from assets and caches it statically. It then fills in the day/night theme, adds a
 * JsWebErrorPage bridge registered as "mso_android_errorpage", and injects both after a 50 ms
 * delay. The static sIsBawdryError flag records which script was last chosen, and
 * getRawErrorPageJS reads that flag. setFeature must be called before any error arrives, because
 * onReceivedError uses mFeature without a check.
 */
package com.qihoo.gaia.browser.feature.Feature_ErrorPage;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qihoo.gaia._eventdefs.ViewEvents;
import com.qihoo.gaia.browser.extension.Extension_WebViewClient;
import com.qihoo.gaia.browser.feature.Feature_AdFilter.AdPattern;
import com.qihoo.gaia.browser.feature.Feature_JsInject.JsInjectManager;
import com.qihoo.gaia.browser.feature.Feature_JsInterface.JsInterfaceManager;
import com.qihoo.gaia.browser.foundation.WebViewEx;
import com.qihoo.gaia.config.AppSettings;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.msearchpublic.endpoint.SearchConfig;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.io.InputStream;

public class ErrorPageWebViewClient extends Extension_WebViewClient {
	/**
	 * The prefix stripped from asset scripts by parseJs and put back in front of the combined
	 * script before injection.
	 */
	private static final String sJavaScriptTag = "javascript:";
	/**
	 * Raw scripts shared by all instances, with the prefix stripped and no theme applied. They are
	 * loaded lazily, and a load is repeated while the cached value is still empty.
	 */
	private static String sRawErrorPageJs, sRawBawdryPageJs;
	private Feature_ErrorPage mFeature;
	/**
	 * Static, so it is shared across clients and reflects the most recent network error handled by
	 * any instance.
	 */
	private static boolean sIsBawdryError = false;

	public void setFeature(Feature_ErrorPage errorPage) {
		mFeature = errorPage;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Set before the ad check, so an ad-filtered failure still marks the feature as being in
		// an error page.
		mFeature.setInErrorPage(true);
		try {
			WebBackForwardList backList = view.copyBackForwardList();
			int size = backList.getSize();
			// The ad filter is consulted only when history is non-empty and its last entry is not
			// about:blank. A match returns at once, skipping both the error page and the super
			// call.
			if (size > 0) {
				String lastItemUrl = backList.getItemAtIndex(size - 1).getUrl();
				if(!lastItemUrl.equals("about:blank")) {
					String currentUrl = view.getUrl();
					if (AdPattern.get(view.getContext()).matches(failingUrl, currentUrl, view)) {
						return;
					}
				}
			}
		} catch (Exception e) {
			// Any exception during the ad check is logged, and handling falls through to the
			// normal error path.
			LogUtil2.logException(e);
		}
		LogUtil2.log("errorCode :" + errorCode + "\ndescription:" + description + "\nfailingUrl:" + failingUrl);
		// Only these codes count as network errors. Other codes get no injected page or event but
		// still reach super.
		int[] errorCodeRegistry = {WebViewClient.ERROR_UNKNOWN, WebViewClient.ERROR_HOST_LOOKUP,
				WebViewClient.ERROR_PROXY_AUTHENTICATION, WebViewClient.ERROR_CONNECT, WebViewClient.ERROR_IO,
				WebViewClient.ERROR_TIMEOUT, WebViewClient.ERROR_UNSUPPORTED_SCHEME, WebViewClient.ERROR_BAD_URL};

		boolean isNetworkError = false;
		for (int n : errorCodeRegistry) {
			if (n == errorCode) {
				isNetworkError = true;
				break;
			}
		}

		if (isNetworkError) {
            String output = "";
            // Failing URLs that start with SearchConfig.imUrl select the bawdry page script
            // instead of the generic one.
            if (!TextUtils.isEmpty(failingUrl) && failingUrl.startsWith(SearchConfig.imUrl)) {
                sIsBawdryError = true;
                // If the asset read fails, loadStringFromAssets returns an empty string, so the
                // next error tries loading again.
                if (TextUtils.isEmpty(sRawBawdryPageJs)) {
                    sRawBawdryPageJs = loadStringFromAssets(view.getContext(), "conf/bawdry_page.js");
                    sRawBawdryPageJs = parseJs(sRawBawdryPageJs);
                }
                output = sRawBawdryPageJs;
                // Every "" literal in the script is replaced, not just the first. Theme 0 gives
                // "day", and any other id gives "night".
                if (AppSettings.getThemeId() == 0) {
                    output = output.replace("\"\"", "\"day\"");
                } else {
                    output = output.replace("\"\"", "\"night\"");
                }
            } else {
                sIsBawdryError = false;
                if (TextUtils.isEmpty(sRawErrorPageJs)) {
                    sRawErrorPageJs = loadStringFromAssets(view.getContext(), "conf/error_page.js");
                    sRawErrorPageJs = parseJs(sRawErrorPageJs);
                }
                output = sRawErrorPageJs;
                if (AppSettings.getThemeId() == 0) {
                    output = output.replace("\"\"", "\"day\"");
                } else {
                    output = output.replace("\"\"", "\"night\"");
                }
            }
            // A new bridge object is made per error. sb receives the wrapped registration script
            // that appendInjectScript builds for it.
            final JsWebErrorPage jsObj = new JsWebErrorPage(view);
            StringBuilder sb = new StringBuilder();
            sb.append("(function JsAddJavascriptInterface_(){");
            JsInterfaceManager.getInstance().appendInjectScript("mso_android_errorpage", jsObj, sb);
            sb.append("})();");
            JsInterfaceManager.getInstance().addJavascriptInterface("mso_android_errorpage", jsObj);

            // Only theme 1 gets the dark background. Other non-zero ids receive the "night" script
            // but fall into the white-background branch, which also empties the page body.
            if (AppSettings.getThemeId() == 1) {
                view.setBackgroundColor(Color.parseColor("#0B0F10"));
            } else {
                JsInjectManager.getInstance().injectScript(view, "javascript:document.getElementsByTagName(\"body\")[0].innerHTML=\"\";");

                view.setBackgroundColor(Color.WHITE);
            }
            final WebView webView = view;
            final StringBuilder script = new StringBuilder();
            script.append(sJavaScriptTag).append(sb.toString()).append(output);
            // Handler() binds to the looper of the thread running onReceivedError, so the
            // injection runs on that thread 50 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        JsInjectManager.getInstance().injectScript(webView, "javascript:" + script.toString());
                    }
                }
            }, 50);
			// Posted only for network-class errors, after the injection has been scheduled.
			QEventBus.getEventBus().post(new ViewEvents.WebViewInfoEvent(view, errorCode, description, failingUrl));
		}
		// Reached on every path except the ad-match early return.
		super.onReceivedError(view, errorCode, description, failingUrl);
	}


	@Override
	public void onPageStarted(WebView webView, String url, Bitmap favicon) {
		super.onPageStarted(webView, url, favicon);

		// Flags any WebView that is not a WebViewEx through assertTrue(false); the page start
		// itself proceeds regardless.
		if (!(webView instanceof WebViewEx)) {
			LogUtil2.assertTrue(false);
		}
	}

	/**
	 * Returns an empty string on a null context, empty name, null resources, null asset manager or
	 * any read exception. Otherwise it sizes the buffer from available(), reads once and decodes
	 * the bytes as UTF-8.
	 */
	private static String loadStringFromAssets(Context context, String name) {
		String ret = "";
		if (context == null || TextUtils.isEmpty(name)) return ret;
		Resources resources = context.getResources();
		if (resources == null) return ret;
		AssetManager asset = resources.getAssets();
		if (null != asset) {
			try {
				InputStream input = asset.open(name);
				int size = input.available();
				byte[] buffer = new byte[size];
				input.read(buffer);
				ret = org.apache.http.util.EncodingUtils.getString(buffer, "UTF-8");
			} catch (Exception e) {
				LogUtil2.error("share", e.toString());
			}
		}
		return ret;
	}

	/**
	 * Strips one leading "javascript:", so "javascript:foo()" becomes "foo()". Input without the
	 * prefix is returned unchanged.
	 */
	private static String parseJs(String js) {
		return js.startsWith(sJavaScriptTag) ? js.substring(sJavaScriptTag.length()) : js;
	}

	/**
	 * 返回未经主题处理的
	 */
	public static String getRawErrorPageJS(Context context) {
		// After a bawdry error, returns the cached bawdry script, which may be null if it was
		// never loaded. Otherwise returns the generic script, loading and caching it from assets
		// when empty. Neither result has the theme applied.
		return sIsBawdryError ? sRawBawdryPageJs : ((TextUtils.isEmpty(sRawErrorPageJs) ? sRawErrorPageJs = parseJs(loadStringFromAssets(context, "conf/error_page.js")) : sRawErrorPageJs));
	}
}
