/*
 * Hooks that let an extension decide on a URL load, or rewrite the URL, original URL and title the
 * view reports. Each getter passes its input through unchanged, and intercept_LoadUrl returns
 * false.
 */
package com.qihoo.gaia.browser.extension;

import com.qihoo.gaia.intent.BaseJsInterface;

import java.util.Map;

public class Extension_WebViewInterceptor extends BaseJsInterface {

	/**
	 * Fields are public and mutable, so an intercept_LoadUrl override can change the url or
	 * headers of the request in place.
	 */
	public static class LoadRequest {
		public String url;
		public Map<String, String> headers;

		public LoadRequest(String url, Map<String, String> headers) {
			this.url = url;
			this.headers = headers;
		}
	}

	public boolean intercept_LoadUrl(LoadRequest param) {
		return false;
	}

	public String intercept_GetUrl(String url) {
		return url;
	}
	
	public String intercept_GetOriginalUrl(String url) {
		return url;
	}

	public String intercept_GetTitle(String title) {
		return title;
	}
}
