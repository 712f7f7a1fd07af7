/*
 * Gives the browser feature tests one shared setup: openTab builds and starts BrowserActivity
 * under Robolectric, waits for the app's start signal, then asks the event bus to open a URL in a
 * new tab and checks that the tab's WebView loaded it. openTab sets the controller and activity
 * fields and tearDown uses them, so every subclass test must call openTab. client and chrome
 * return the clients the browser attached to the tab's WebView, so tests can drive page callbacks
 * directly.
 */
package com.qihoo.gaia.browser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia._eventdefs.ApplicationEvents;
import com.qihoo.gaia._eventdefs.ViewEvents;
import com.qihoo.gaia.activity.BrowserActivity;
import com.qihoo.gaia.browser.multitab.MultitabWebview;
import com.qihoo.gaia.browser.multitab.MultitabWebviewManager;
import com.qihoo.gaia.view.searchview.SearchParams;
import com.qihoo.haosou._public.eventbus.QEventBus;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The feature tests' common part: a tab opened as the browser opens it, and its clients. */
abstract class TabPageSupport {

	protected ActivityController<BrowserActivity> controller;
	protected Activity activity;

	/** Starts the browser, waits for its data load, and opens url as a followed link is opened. */
	protected MultitabWebview openTab(String url) throws InterruptedException {
		controller = Robolectric.buildActivity(BrowserActivity.class).setup();
		activity = controller.get();
		// Runs at most 100 rounds of 100 ms looper time plus 50 ms real sleep and stops early once
		// the sticky StartTestEvent exists. If the event never comes, the method carries on and
		// the URL assertion below fails instead of hanging.
		for (int i = 0; i < 100 && QEventBus.getEventBus().getStickyEvent(QihooApplication.StartTestEvent.class) == null; i++) {
			idle();
			Thread.sleep(50);
		}
		QEventBus.getEventBus().post(new ApplicationEvents.BookmarkEvent());
		// Posted sticky, so a subscriber that registers after this call still receives the query.
		QEventBus.getEventBus().postSticky(new ViewEvents.SearchQueryEvent(url, SearchParams.TabMode.newTab));
		idle();
		MultitabWebview tab = MultitabWebviewManager.getInstance().getCurrentTab();
		// Confirms the current tab is the one that loaded url before the tab is handed to the
		// test.
		assertEquals(url, shadowOf(tab.getWebView()).getLastLoadedUrl());
		return tab;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	protected static WebViewClient client(MultitabWebview tab) {
		return shadowOf(tab.getWebView()).getWebViewClient();
	}

	protected static WebChromeClient chrome(MultitabWebview tab) {
		return shadowOf(tab.getWebView()).getWebChromeClient();
	}

	@After
	public void tearDown() {
		// Throws a NullPointerException if openTab was never called, because controller is still
		// null.
		controller.pause().stop().destroy();
		idle();
	}
}
