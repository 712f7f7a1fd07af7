/*
 * Continues the tab feature tests with the JavaScript bridges and the features that rewrite or
 * take over loads. Bridge objects are fetched from the shadow WebView by the name each feature
 * registered, then called directly as page script would call them. Several tests replace the
 * application's msoConfig by reflection after the tab is open; the new settings take effect on the
 * next load or link. Others set fields on singletons by reflection, such as the local proxy's port
 * and running flag. The save-flow test restores those fields and the JVM proxy properties in a
 * finally block, because they outlive the test.
 */
package com.qihoo.gaia.browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.R;
import com.qihoo.gaia._eventdefs.ApplicationEvents;
import com.qihoo.gaia._eventdefs.ViewEvents;
import com.qihoo.gaia.activity.BrowserActivity;
import com.qihoo.gaia.bean.MsoConfig;
import com.qihoo.gaia.browser.feature.Feature_AdFilter.AdPattern;
import com.qihoo.gaia.proxy.ProxyManager;
import com.qihoo.gaia.shrpx_api.SettingsStore;
import com.qihoo.haosou._public.network.ConnectivityMonitor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import org.robolectric.shadows.ShadowNetworkInfo;
import com.qihoo.gaia.browser.feature.Feature_AntiFraud.AntiFraudJsInterface;
import com.qihoo.gaia.browser.feature.Feature_ImageViewPlugin.JsImage;
import com.qihoo.gaia.browser.feature.Feature_MapPlugin.JsMapPlugin;
import com.qihoo.gaia.browser.feature.Feature_NaviChannel.Feature_NaviChannel;
import com.qihoo.gaia.browser.feature.Feature_NaviChannel.JsChannelHeader;
import com.qihoo.gaia.config.UrlConfig;
import com.qihoo.gaia.view.searchview.SearchType;
import com.qihoo.gaia.browser.feature.Feature_NetworkDiagnose.Feature_NetworkDiagnose;
import com.qihoo.gaia.browser.feature.Feature_barcode.JsBarcode;
import com.qihoo.gaia.browser.foundation.WebViewEx;
import com.qihoo.gaia.browser.multitab.MultitabWebview;
import com.qihoo.gaia.browser.multitab.MultitabWebviewManager;
import com.qihoo.gaia.config.NetUtils;
import com.qihoo.gaia.intent.SearchPerfTracker;
import com.qihoo.gaia.view.searchview.SearchParams;
import com.qihoo.haosou._public.antifraud.AntiFraudDetector;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.jump.SessionToken;
import com.qihoo.haosou.msearchpublic.endpoint.SearchConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.regex.Pattern;

/** More web page features, each through a tab as the browser opens it (see FeatureJobsTest). */
@RunWith(RobolectricTestRunner.class)
public class MoreFeatureJobsTest extends TabPageSupport {

	/**
	 * Returns the object registered on the tab's WebView under the given JavaScript name; callers
	 * cast it to the bridge class they expect.
	 */
	private static Object bridge(MultitabWebview tab, String name) {
		return shadowOf(tab.getWebView()).getJavascriptInterface(name);
	}

	@Test
	public void repeatedFailuresOnMainHostStartANetworkDiagnosis() throws Exception {
		MultitabWebview tab = openTab("http://m.so.com/a");
		WebViewEx web = tab.getWebView();
		Feature_NetworkDiagnose feature = null;
		for (Object f : (List<?>) ReflectionHelpers.getField(tab, "featureList")) {
			if (f instanceof Feature_NetworkDiagnose) feature = (Feature_NetworkDiagnose) f;
		}
		// Two failures are remembered; the third within the period starts a diagnosis.
		for (int i = 0; i < 3; i++) {
			// Each failure is preceded by onPageStarted for its own url on the main host, then
			// reported with the timeout error.
			client(tab).onPageStarted(web, "http://m.so.com/p" + i, null);
			client(tab).onReceivedError(web, WebViewClient.ERROR_TIMEOUT, "timeout", "http://m.so.com/p" + i);
		}
		// uuid is set when a diagnosis starts and cleared once it ends, so it is non-null right
		// after the third failure and null after a result arrives.
		assertNotNull(ReflectionHelpers.getField(feature, "uuid"));
		List<?> results = ReflectionHelpers.getField(feature, "resultList");
		// The diagnosis finishes asynchronously; the loop waits up to 300 rounds of 50 ms, about
		// 15 s, for one result. That result's description is the text passed to onReceivedError.
		for (int i = 0; i < 300 && results.isEmpty(); i++) {
			idle();
			Thread.sleep(50);
		}
		assertEquals(1, results.size());
		assertEquals("timeout", ((java.util.Map<?, ?>) results.get(0)).get("description"));
		assertNull(ReflectionHelpers.getField(feature, "uuid"));
	}

	@Test
	public void pausingAnAudioPagePausesItsSound() throws Exception {
		MultitabWebview tab = openTab(NetUtils.AUDIO_PAGE_URL + "song");
		// Pausing a tab on the audio page loads a javascript: url that pauses all sound. The call
		// is wrapped in try, so a page without soundManager does not throw.
		tab.pauseWebView();
		assertEquals("javascript:try{soundManager.pauseAll()}catch(e){}", shadowOf(tab.getWebView()).getLastLoadedUrl());
	}

	@Test
	public void mapRoutineBridgeRecordsTheClick() throws Exception {
		MultitabWebview tab = openTab("http://www.example.com/route");
		// Clicks closer than 2 s after the last one (or after boot) are dropped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		((JsMapPlugin) bridge(tab, "map_routine_used")).onMapRoutineUsed();
		// The click is stored as a boolean in the map_plugin preferences, opened in multi-process
		// mode.
		assertTrue(activity.getSharedPreferences("map_plugin", Context.MODE_MULTI_PROCESS).getBoolean("map_routine_clicked", false));
	}

	@Test
	public void antiFraudGuardsSearchPagesAndReroutesThem() throws Exception {
		MultitabWebview tab = openTab("http://www.example.com/af");
		WebViewEx web = tab.getWebView();
		AntiFraudDetector detector = AntiFraudDetector.getInstance(activity);
		((AntiFraudJsInterface) bridge(tab, "_AF_")).hsci();
		assertTrue(detector.getEnabled());
		client(tab).onPageStarted(web, "http://m.search.example/s?q=a", null);
		assertFalse(detector.getEnabled());
		client(tab).onPageFinished(web, "http://m.search.example/s?q=a");
		assertTrue(detector.isProtected());
		// While protected, a link to the guarded search host is taken over. It is loaded from the
		// detector's target url with the same path and query, for example /s?q=b.
		assertTrue(client(tab).shouldOverrideUrlLoading(web, "http://m.search.example/s?q=b"));
		assertEquals(detector.getTargetUrl() + "/s?q=b", shadowOf(web).getLastLoadedUrl());
		// A guarded search page that fails to load is retried once from the search base address.
		client(tab).onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", "http://m.search.example/s?q=c");
		assertEquals(SearchConfig.baseUrl + "/s?q=c", shadowOf(web).getLastLoadedUrl());
		// After that single retry, the detector is no longer protected.
		assertFalse(detector.isProtected());
	}

	@Test
	public void barcodeBridgeOpensTheBarcodePage() throws Exception {
		MultitabWebview tab = openTab("http://www.example.com/shop");
		// The bridge returns the string "true", not a boolean. Its launch toast is only seen after
		// the looper drains.
		assertEquals("true", ((JsBarcode) bridge(tab, "mashangmai")).showBarcodePage());
		idle();
		assertEquals("正在启动，请稍候", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void imageBridgeOpensTheImageViewer() throws Exception {
		MultitabWebview tab = openTab("http://www.example.com/gallery");
		((JsImage) bridge(tab, "Androidimage")).openFromImageView("http://www.example.com/1.jpg", "");
		assertEquals("Acme探索全屏看图", ShadowToast.getTextOfLatestToast());
		// No image, nothing opens.
		assertFalse(((JsImage) bridge(tab, "Androidimage")).openApp("", ""));
	}

	@Test
	public void searchLoadIsTimedInThreeStages() throws Exception {
		MultitabWebview tab = openTab("http://www.example.com/start");
		// The 5 ms sleeps give each stage a measurable length. The perf query holds the word and
		// three numeric durations, measured between beginTracking, loadUrl, the progress callback
		// and onPageFinished.
		SearchPerfTracker.getInstance().beginTracking("rain");
		Thread.sleep(5);
		tab.loadUrl("http://m.so.com/s?q=rain");
		Thread.sleep(5);
		chrome(tab).onProgressChanged(tab.getWebView(), 50);
		Thread.sleep(5);
		client(tab).onPageFinished(tab.getWebView(), "http://m.so.com/s?q=rain");
		assertTrue(SearchPerfTracker.getInstance().takePerfQuery().matches("&perfq=rain&perf1=\\d+&perf2=\\d+&perf3=\\d+"));
	}

	@Test
	public void appSchemeMessageFallsBackToItsWebPage() throws Exception {
		MultitabWebview tab = openTab("http://www.example.com/app");
		String json = "#{\"pkg_name\":\"com.example.absent\",\"web_url\":\"http://www.example.com/app-web\"}";
		// A token of zeros with the right length is rejected, and the tab keeps its url. With the
		// session token, the message's web_url is loaded, because the package it names is absent.
		chrome(tab).onConsoleMessage("$web_app#scheme_url:" + "0".repeat(SessionToken.getToken().length()) + json, 1, "");
		assertEquals("http://www.example.com/app", shadowOf(tab.getWebView()).getLastLoadedUrl());
		chrome(tab).onConsoleMessage("$web_app#scheme_url:" + SessionToken.getToken() + json, 1, "");
		assertEquals("http://www.example.com/app-web", shadowOf(tab.getWebView()).getLastLoadedUrl());
		// With only the other browser's page to fall back on, the user is asked first.
		chrome(tab).onConsoleMessage("$web_app#scheme_url:" + SessionToken.getToken()
				+ "#{\"pkg_name\":\"com.example.absent\",\"leidian_url\":\"http://www.example.com/app-alt\"}", 1, "");
		// The ensure button is what loads leidian_url, so the looper is drained once to show the
		// dialog and again after the click.
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_ensure).performClick();
		idle();
		assertEquals("http://www.example.com/app-alt", shadowOf(tab.getWebView()).getLastLoadedUrl());
	}

	@Test
	public void whiteListedSearchPagesGetTheUserInfo() throws Exception {
		// The registered adapter turns each white list string into a compiled Pattern. The dots in
		// the entry are escaped once for the regex, then doubled for JSON and again for Java.
		MsoConfig cfg = new GsonBuilder().registerTypeAdapter(Pattern.class,
				(JsonDeserializer<Pattern>) (e, t, c) -> Pattern.compile(e.getAsString())).create()
				.fromJson("{\"indectjs\":{\"whiteList\":[\"http://m\\\\.so\\\\.com/.*\"]}}", MsoConfig.class);
		// BuildPatter runs before the config is installed, so the patterns are ready when the
		// first load checks them.
		cfg.getIndectjs().BuildPatter();
		MultitabWebview tab = openTab("http://www.example.com/u");
		ReflectionHelpers.setField(QihooApplication.getInstance(), "msoConfig", cfg);
		tab.loadUrl("http://m.so.com/s?q=a#top");
		String loaded = shadowOf(tab.getWebView()).getLastLoadedUrl();
		// The user parameters go in before the fragment: srcg and userid are appended to the
		// query, and #top stays at the end.
		assertTrue(loaded, loaded.startsWith("http://m.so.com/s?q=a&srcg=gaia_app&") && loaded.contains("&userid=") && loaded.endsWith("#top"));
		// A followed link is patched and loaded the same way; a patched one and another host are left alone.
		assertTrue(client(tab).shouldOverrideUrlLoading(tab.getWebView(), "http://m.so.com/s?q=b"));
		assertTrue(shadowOf(tab.getWebView()).getLastLoadedUrl().startsWith("http://m.so.com/s?q=b&srcg=gaia_app&"));
		// A url that already carries the parameters is not taken over again, so it is never
		// patched twice.
		assertFalse(client(tab).shouldOverrideUrlLoading(tab.getWebView(), shadowOf(tab.getWebView()).getLastLoadedUrl()));
		assertFalse(client(tab).shouldOverrideUrlLoading(tab.getWebView(), "http://www.example.com/v"));
	}

	@Test
	public void blockedPrefixIsHiddenFromTheUrl() throws Exception {
		// The blocked-site list is an encrypted asset that stays unread, so no load is rewritten;
		// a page under the block prefix still reports the address behind it.
		MultitabWebview tab = openTab("http://www.example.com/ok");
		// The WebView loads the url with the SearchConfig.imUrl prefix, while getUrl and
		// getOriginalUrl return the address without it.
		tab.loadUrl(SearchConfig.imUrl + "http://www.example.com/bad");
		assertEquals(SearchConfig.imUrl + "http://www.example.com/bad", shadowOf(tab.getWebView()).getLastLoadedUrl());
		assertEquals("http://www.example.com/bad", tab.getWebView().getUrl());
		assertEquals("http://www.example.com/bad", tab.getWebView().getOriginalUrl());
	}

	@Test
	public void adUrlsAreFilteredOnlyWhileAdblockIsOn() throws Exception {
		MultitabWebview tab = openTab("http://www.example.com/news");
		WebViewEx web = tab.getWebView();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the rules are read 500 ms after start
		String ad = "http://ad.doubleclick.net/banner.js";
		// With the default config adblock is off, so the ad url is left to load.
		assertFalse(client(tab).shouldOverrideUrlLoading(web, ad));
		MsoConfig cfg = new MsoConfig();
		cfg.setAdblock(new MsoConfig.AdBlock());
		cfg.getAdblock().setIsblock(true);
		ReflectionHelpers.setField(QihooApplication.getInstance(), "msoConfig", cfg);
		// The month's filter count is read before the checks. The blocked link and the blocked
		// request each add one, giving before + 2; the unmatched script and page add nothing.
		int before = AdPattern.get(activity).GetThisMonthFilterCount();
		assertTrue(client(tab).shouldOverrideUrlLoading(web, ad));
		android.webkit.WebResourceResponse empty = client(tab).shouldInterceptRequest(web, ad);
		// A blocked request gets a response with an empty body rather than null, so nothing is
		// fetched. A request that matches no rule returns null and loads normally.
		assertEquals(0, empty.getData().available());
		assertNull(client(tab).shouldInterceptRequest(web, "http://www.example.com/app.js"));
		assertFalse(client(tab).shouldOverrideUrlLoading(web, "http://www.example.com/next"));
		assertEquals(before + 2, AdPattern.get(activity).GetThisMonthFilterCount());
	}

	@Test
	public void naviChannelHidesTheChannelTabsOnSearchPages() throws Exception {
		// The channel names are blanked, so every search page gets the script that hides the tabs.
		MultitabWebview tab = openTab("http://www.example.com/n");
		WebViewEx web = tab.getWebView();
		Feature_NaviChannel feature = null;
		for (Object f : (List<?>) ReflectionHelpers.getField(tab, "featureList")) {
			if (f instanceof Feature_NaviChannel) feature = (Feature_NaviChannel) f;
		}
		assertNotNull(bridge(tab, "gaia_app"));
		client(tab).onPageStarted(web, "http://m.so.com/s?q=rain", null);
		client(tab).onPageFinished(web, "http://m.so.com/s?q=rain");
		idle();
		String loaded = shadowOf(web).getLastLoadedUrl();
		// feature.hide is a javascript: url. The loaded script contains its body, without the
		// prefix, wrapped in try{...;}.
		assertTrue(loaded, loaded.startsWith("javascript:") && loaded.contains("try{" + feature.hide.substring("javascript:".length()) + ";}"));
		// the page's channel bar switches the tab to another channel's results
		((JsChannelHeader) bridge(tab, "gaia_app")).header_gotoTab("news");
		idle();
		// header_gotoTab("news") reloads the tab with the news search url built from the tab's
		// current query and the gaia_app_result_type source.
		assertEquals(UrlConfig.buildSearchUrl(tab.getQuery(), SearchType.News, "gaia_app_result_type"), shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void saveFlowProxiesHttpLoadsOnly() throws Exception {
		MultitabWebview tab = openTab("http://www.example.com/sf");
		MsoConfig cfg = new MsoConfig();
		cfg.setSave_flow(new MsoConfig.SaveFlow());
		cfg.getSave_flow().setIndicatorOn(true);
		ReflectionHelpers.setField(QihooApplication.getInstance(), "msoConfig", cfg);
		com.qihoo.gaia.shrpx_api.ProxyManager local = com.qihoo.gaia.shrpx_api.ProxyManager.getInstance(activity);
		Context net = ReflectionHelpers.getField(ConnectivityMonitor.getInstance(activity), "context");
		// The connectivity monitor holds its own context, so a connected wifi network is set as
		// active on that context's ConnectivityManager.
		shadowOf((ConnectivityManager) net.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Setting port and running marks the local proxy as up on port 8123 without starting it.
		ReflectionHelpers.setField(local, "port", 8123);
		ReflectionHelpers.setField(local, "running", true);
		try {
			SettingsStore.getInstance(activity).setEnabled(true);
			ProxyManager.getInstance(activity).setEnabled(true);
			tab.loadUrl("http://www.example.com/plain");
			// An http load points the JVM proxy properties at the local proxy. An https link
			// clears http.proxyHost while the proxy stays enabled, and the next http load sets the
			// properties again.
			assertEquals("127.0.0.1", System.getProperty("http.proxyHost"));
			assertEquals("8123", System.getProperty("http.proxyPort"));
			assertFalse(client(tab).shouldOverrideUrlLoading(tab.getWebView(), "https://www.example.com/secure"));
			assertNull(System.getProperty("http.proxyHost"));
			assertTrue(ProxyManager.getInstance(activity).isEnabled());
			tab.loadUrl("http://www.example.com/again");
			assertEquals("8123", System.getProperty("http.proxyPort"));
		} finally {
			// Other tests in the same JVM would see these singleton fields, settings and system
			// properties, so they are reset whether or not the assertions pass.
			ReflectionHelpers.setField(local, "running", false);
			SettingsStore.getInstance(activity).setEnabled(false);
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}
