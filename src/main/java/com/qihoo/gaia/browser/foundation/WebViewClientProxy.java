/*
 * Keeps at most two clients in the composite: the first client ever set stays for good as base,
 * and each later call swaps out the previous delegate for the new one.
 */
package com.qihoo.gaia.browser.foundation;

import android.webkit.WebViewClient;

/**
 * The client WebViewEx installs for good. The first delegate (WebViewEx's own handlers) is kept;
 * each later delegate replaces the previous later one and is called after it.
 */
public class WebViewClientProxy extends CompositeWebViewClient {
	private WebViewClient base;
	private WebViewClient delegate;

	public void setDelegate(WebViewClient client) {
		// A null first call leaves base unset, so the next call becomes base instead.
		if (base == null) {
			base = client;
		} else {
			removeClient(delegate);
			delegate = client;
		}
		if (client != null) {
			addClient(client);
		}
	}
}
