/*
 * Keeps the process-wide enabled flag of the save-flow proxy, and sets or clears the JVM's http
 * proxy properties to match the local proxy's state. applyProxy decides from its own enabled
 * argument, not from the stored flag, so callers must pass the flag themselves.
 */
package com.qihoo.gaia.proxy;

import android.content.Context;
import android.webkit.WebView;

/**
 * Whether pages go through the local save-flow proxy (com.qihoo.gaia.shrpx_api.ProxyManager), and
 * pointing the web views at it. The WebView takes its proxy from the process-wide proxy settings,
 * so applying it to one view applies it to all of them. It starts enabled, so the server's
 * save-flow switch alone starts the set-up; network changes turn it off and on.
 */
public class ProxyManager {

	private static ProxyManager instance;
	/**
	 * The application context, so the singleton never keeps an activity alive.
	 */
	private final Context context;
	private boolean enabled = true;

	private ProxyManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized ProxyManager getInstance(Context context) {
		if (instance == null) {
			instance = new ProxyManager(context);
		}
		return instance;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Sets the proxy to the local port when enabled and the local proxy runs, else clears it.
	 */
	public void applyProxy(WebView webView, boolean enabled) {
		com.qihoo.gaia.shrpx_api.ProxyManager local = com.qihoo.gaia.shrpx_api.ProxyManager.getInstance(context);
		// Both conditions must hold. An enabled flag while the local proxy is not running clears
		// the properties, so pages go direct instead of to a closed port.
		if (enabled && local.isRunning()) {
			System.setProperty("http.proxyHost", "127.0.0.1");
			// The port is read from the running local proxy on every call, so a restart on another
			// port is picked up the next time this runs.
			System.setProperty("http.proxyPort", String.valueOf(local.getPort()));
		} else {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}
