/*
 * Decides whether a WebView load should go through the traffic-saving proxy, and applies or
 * refreshes that proxy across tabs. Save-flow mode needs both the config indicator and
 * ProxyManager's enabled flag. Availability needs the SettingsStore proxy setting and a suitable
 * network. applyProxyForUrl checks both before calling ProxyManager, while setProxyEnabled stores
 * the flag and reapplies it to every open tab.
 */
package com.qihoo.gaia.intent;

import android.content.Context;
import android.webkit.WebView;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.bean.MsoConfig;
import com.qihoo.gaia.browser.multitab.MultitabWebview;
import com.qihoo.gaia.browser.multitab.MultitabWebviewManager;
import com.qihoo.gaia.proxy.ProxyManager;
import com.qihoo.gaia.shrpx_api.SettingsStore;
import com.qihoo.haosou._public.network.ConnectivityMonitor;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

public class WebViewProxyHelper {
	/**
	 * 判断省流量开关是否打开
	 */
	public static boolean isSaveFlowIndicatorOn() {
		// Stays false while the config or its save_flow section is missing.
		boolean indicatorOn = false;

		MsoConfig msoConfig = QihooApplication.getInstance().getMsoConfig();
		if (msoConfig != null) {
			MsoConfig.SaveFlow saveFlow = msoConfig.getSave_flow();
			if (saveFlow != null) {
				indicatorOn = saveFlow.isIndicatorOn();
			}
		}

		return indicatorOn;
	}

	/**
	 * 判断是否处于省流量模式
	 */
	public static boolean isSaveFlowEnabled(Context context) {
		boolean indicatorOn = isSaveFlowIndicatorOn();
		boolean proxyEnabled = (ProxyManager.getInstance(context).isEnabled());
		return indicatorOn && proxyEnabled;
	}

	/**
	 * 判断proxy是否可用
	 */
	public static boolean isProxyAvailable(Context context) {
		// Needs the SettingsStore proxy setting plus Wi-Fi; in debug builds any available network
		// also counts. For example, a phone on mobile data gets false in a release build and true
		// in a debug build.
		return (SettingsStore.getInstance(context).isProxyEnabled() && ((LogUtil2.isDebug() && ConnectivityMonitor.getInstance(context).isNetworkAvailable()) || ConnectivityMonitor.getInstance(context).isWifiConnected()));
	}

	/**
	 * 将Proxy设置出去，并且告知UI
	 */
	public static void setProxyEnabled(Context context, boolean enabled) {
		ProxyManager.getInstance(context).setEnabled(enabled);
		// Tabs that are already open keep their old proxy state unless the state is reapplied
		// here.
		refreshAllTabs(context, enabled);
	}

	public static void applyProxyForUrl(WebView webView, String url) {
		// Null or empty input returns without touching the proxy.
		if (webView == null || url == null || url.equals("")) {
			return;
		}

		Context context = webView.getContext();
		if (!isSaveFlowEnabled(context) || !isProxyAvailable(context)) {
			return;
		}

		// Only URLs starting with "http:", in any letter case, pass true. https and all other
		// schemes pass false.
		boolean isHttp = (url.toLowerCase().startsWith("http:"));
		ProxyManager proxyManager = ProxyManager.getInstance(webView.getContext());
		proxyManager.applyProxy(webView, isHttp);
	}

	private static void refreshAllTabs(Context context, boolean enabled) {
		ProxyManager proxyManager = ProxyManager.getInstance(context);

		for (MultitabWebview multitabWebview : MultitabWebviewManager.getInstance().getTabs()) {
			// Passes the enabled flag where applyProxyForUrl passes the http test, so disabling
			// sends false to every tab.
			proxyManager.applyProxy(multitabWebview.getWebView(), enabled);
		}
	}
}
