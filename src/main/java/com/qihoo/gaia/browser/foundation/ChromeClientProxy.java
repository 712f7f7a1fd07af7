/*
 * Holds at most two clients in the composite. The first client ever set stays as the base. Each
 * later call removes the previous second client before adding the new one, and a null later client
 * only removes it.
 */
package com.qihoo.gaia.browser.foundation;

import android.webkit.WebChromeClient;

/**
 * The chrome client WebViewEx installs for good. The first client (WebViewEx's own handlers) is
 * kept; each later client replaces the previous later one and is called after it.
 */
public class ChromeClientProxy extends CompositeWebChromeClient {
	private WebChromeClient base;
	private WebChromeClient client;

	public void setClient(WebChromeClient newClient) {
		if (base == null) {
			base = newClient;
		} else {
			removeClient(client);
			client = newClient;
		}
		if (newClient != null) {
			addClient(newClient);
		}
	}
}
