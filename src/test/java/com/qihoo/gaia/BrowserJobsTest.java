/*
 * Drives the browser activity under Robolectric through searching, tabs, history, deep links,
 * fullscreen video, SSL warnings and JavaScript dialogs, then checks what each web view was asked
 * to load and which fragment is visible. Each test starts a fresh StubServer and launches the
 * activity with start. It then posts the same event-bus events the search screen posts and runs
 * the paused main looper with idle, so queued work settles before the assertions. Tabs are read
 * through the MultitabWebviewManager singleton, which is the instance the activity fills as it
 * opens and closes tabs. Teardown destroys the activity before it stops the server.
 */
package com.qihoo.gaia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gaia._eventdefs.ApplicationEvents;
import com.qihoo.gaia._eventdefs.ViewEvents;
import com.qihoo.gaia.activity.BrowserActivity;
import com.qihoo.gaia.browser.features.FeatureSetFactory;
import com.qihoo.gaia.browser.multitab.MultitabWebview;
import com.qihoo.gaia.browser.multitab.MultitabWebviewManager;
import com.qihoo.gaia.browser.multitab.ui.BrowserFragment;
import com.qihoo.gaia.browser.multitab.ui.WebviewTabsWithDeckViewFragment;
import com.qihoo.gaia.config.UrlConfig;
import com.qihoo.gaia.fragment.SearchFloatFragment;
import com.qihoo.gaia.fragment.TabHomePageFragment;
import com.qihoo.gaia.view.searchview.SearchParams;
import com.qihoo.gaia.view.searchview.SearchType;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.msearchpublic.util.PrefUtils;
import com.qihoo.haosou.sharecore.ShareActivity;
import com.qihoo.haosou.sharecore.ShareService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BrowserJobsTest {

	private StubServer server;
	private ActivityController<BrowserActivity> controller;
	/**
	 * Fetched once when the test object is built; because it is a singleton, it reports the tabs
	 * the activity itself opened during the test.
	 */
	private final MultitabWebviewManager tabs = MultitabWebviewManager.getInstance();

	@Before
	public void setUp() throws Exception {
		// Started before every test so the pages and requests the app makes during startup and
		// searching get answers; tearDown always stops it again.
		server = StubServer.start(80, 8090);
	}

	@After
	public void tearDown() {
		// The finally block stops the server even when destroying the activity or idling the
		// looper throws, so a failed test does not leave the server running into the next one.
		try {
			// controller stays null when a test failed before start, and then there is no activity
			// to take down.
			if (controller != null) controller.pause().stop().destroy();
			idle();
		} finally {
			server.stop();
		}
	}

	private static void idle() {
		// Runs every task already due on the paused main looper without moving its clock forward;
		// delayed tasks stay queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private BrowserActivity start(Intent intent) throws Exception {
		// A null intent means a plain launch with no action or data.
		if (intent == null) intent = new Intent();
		// setClass replaces any component but keeps action and data, so a deep-link intent still
		// reaches BrowserActivity with its URI intact.
		intent.setClass(RuntimeEnvironment.getApplication(), BrowserActivity.class);
		controller = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
		// Waits for the app's sticky StartTestEvent, for at most 300 rounds; each round advances
		// the looper clock 20 ms and sleeps 10 ms of real time so background threads can post.
		// After 300 rounds (about 6 s of looper time) it carries on without failing.
		for (int i = 0; i < 300 && QEventBus.getEventBus().getStickyEvent(QihooApplication.StartTestEvent.class) == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
		// A further 600 ms of looper time lets delayed startup work finish before the tests look
		// at the visible fragment.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		return controller.get();
	}

	/** What the search screen posts when a word is submitted. */
	private void search(String word, SearchParams.TabMode tabMode, SearchParams.OpenMode openMode) {
		// The bookmark event goes out before the search input, in the same order the search screen
		// uses.
		QEventBus.getEventBus().post(new ApplicationEvents.BookmarkEvent());
		// Posted sticky, so a subscriber that registers after the post still receives it; the
		// input tag given here is the one searchUrl is called with for a typed search.
		QEventBus.getEventBus().postSticky(new ViewEvents.SearchInputEvent(word, "gaia_app_result_input",
				SearchType.WebPage.ordinal(), tabMode, openMode, System.currentTimeMillis(), true, ""));
		idle();
	}

	private static String searchUrl(String word, String input) {
		// Appends a space to the word before building the URL, because that is the form the app
		// loads, e.g. "cat" is built from "cat ".
		return UrlConfig.buildSearchUrl(word + " ", SearchType.WebPage, input);
	}

	private static String loaded(MultitabWebview tab) {
		// The shadow records the last URL handed to loadUrl, not a page that actually rendered,
		// since Robolectric's WebView does not load pages.
		return shadowOf((WebView) tab.getWebView()).getLastLoadedUrl();
	}

	private Fragment visible() {
		return controller.get().getFragments().getVisibleFragment();
	}

	@Test
	public void searchOpensTabAndTheBarsFollowThePage() throws Exception {
		start(null);
		search("cat dog", SearchParams.TabMode.newTab, SearchParams.OpenMode.home);
		assertTrue(visible() instanceof BrowserFragment);
		BrowserFragment browser = (BrowserFragment) visible();
		MultitabWebview tab = tabs.getCurrentTab();
		assertEquals(1, tabs.getTabs().size());
		// The first search from home opens exactly one tab and loads the search URL tagged with
		// the typed-input source.
		assertEquals(searchUrl("cat dog", "gaia_app_result_input"), loaded(tab));
		// the tab's web view stands in the browser's flipper, set up as the app's browser
		assertSame(tab.getWebViewUI(), browser.getContentViewFlipper().getCurrentView());
		assertTrue(tab.getWebView().getSettings().getUserAgentString().contains(" PICASSO@360 gaia_app gaia_app ("));
		assertTrue(tab.getWebView().getSettings().getJavaScriptEnabled());

		// the server redirects to its result page (q and c): the result bar shows the query's
		// labels. (Robolectric's WebView reports injected javascript: URLs as the page's URL, so the
		// bars are checked on onPageFinished before the start of the page injects its scripts.)
		WebView web = tab.getWebView();
		String result = "http://tansuo.acme.example/s?q=cat+dog&c=1";
		web.loadUrl(result);
		// The client callback is invoked directly because the shadow WebView never reports page
		// events by itself.
		shadowOf(web).getWebViewClient().onPageFinished(web, result);
		idle();
		View resultBar = browser.getSearchViewResult();
		View detailBar = browser.getView().findViewById(R.id.search_result_detail_bar);
		assertEquals(View.VISIBLE, resultBar.getVisibility());
		assertEquals(View.GONE, detailBar.getVisibility());
		// Only after onPageStarted for the result URL does the bar hold query labels: the two
		// words of "cat dog" give two label views.
		shadowOf(web).getWebViewClient().onPageStarted(web, result, null);
		idle();
		LinearLayout labels = (LinearLayout) resultBar.findViewById(R.id.container);
		assertEquals(2, labels.getChildCount());

		// deleting the label "cat" searches "dog" again in the same tab
		labels.getChildAt(0).findViewById(R.id.iv_delete).performClick();
		idle();
		assertEquals(1, tabs.getTabs().size());
		assertEquals(UrlConfig.buildSearchUrl("dog ", SearchType.Others, ""), loaded(tab));

		// any other page shows the detail bar, whose refresh reloads the tab
		web.loadUrl("http://www.page.example/a");
		// A URL that is not a result page switches the bars: the detail bar shows and the result
		// bar hides.
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://www.page.example/a");
		idle();
		assertEquals(View.VISIBLE, detailBar.getVisibility());
		assertEquals(View.GONE, resultBar.getVisibility());
		detailBar.findViewById(R.id.search_refresh_btn).performClick();
		idle();
		// The refresh button must call reload exactly once on the tab's web view.
		assertEquals(1, shadowOf(web).getReloadInvocations());
	}

	@Test
	public void tappingTheLabelsReopensTheSearchScreen() throws Exception {
		start(null);
		search("cat", SearchParams.TabMode.newTab, SearchParams.OpenMode.home);
		View strip = ((BrowserFragment) visible()).getSearchViewResult().findViewById(R.id.horizontal_sv);
		// A swipe with dx 0 is a tap: down and up at the same point.
		swipe(strip, 0);
		assertTrue(visible() instanceof SearchFloatFragment);
	}

	@Test
	public void detailBarFavouritesThePageAndClosesToHome() throws Exception {
		start(null);
		QEventBus.getEventBus().post(new ApplicationEvents.BookmarkEvent());
		// A query event that carries a URL loads that page directly in a new tab instead of
		// building a search URL.
		QEventBus.getEventBus().postSticky(new ViewEvents.SearchQueryEvent("http://www.page.example/a", SearchParams.TabMode.newTab));
		idle();
		WebView web = tabs.getCurrentTab().getWebView();
		assertEquals("http://www.page.example/a", loaded(tabs.getCurrentTab()));
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://www.page.example/a");
		idle();
		View detailBar = visible().getView().findViewById(R.id.search_result_detail_bar);
		assertEquals(View.VISIBLE, detailBar.getVisibility());

		detailBar.findViewById(R.id.iv_favorite).performClick();
		// Favouriting finishes off the main thread, so this polls up to 200 rounds of 20 ms looper
		// time and 10 ms real sleep for the confirmation toast.
		for (int i = 0; i < 200 && !"收藏成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

		// share binds the app's share service, which opens the share screen
		ShareService service = Robolectric.buildService(ShareService.class).create().get();
		Intent bind = new Intent("com.qihoo.gaia.sharecore.ShareService").setPackage("com.qihoo.gaia");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(service, ShareService.class), service.onBind(bind));
		detailBar.findViewById(R.id.iv_share).performClick();
		idle();
		// getNextStartedActivity removes the intent from the application's queue, so each started
		// screen can be checked only once.
		assertEquals(ShareActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		detailBar.findViewById(R.id.iv_close).performClick();
		idle();
		assertTrue(visible() instanceof TabHomePageFragment);
	}

	@Test
	public void newTabThenBackReturnsToOpenerThenHome() throws Exception {
		BrowserActivity a = start(null);
		search("cat", SearchParams.TabMode.newTab, SearchParams.OpenMode.home);
		MultitabWebview first = tabs.getCurrentTab();
		// OpenMode.current makes the current tab the opener: the second tab records the first
		// tab's id as its parent.
		search("dog", SearchParams.TabMode.newTab, SearchParams.OpenMode.current);
		MultitabWebview second = tabs.getCurrentTab();
		assertNotSame(first, second);
		assertEquals(2, tabs.getTabs().size());
		assertEquals(first.getId(), second.getParentId());
		// The new tab's request carries the opener's search URL as its Referer header.
		assertEquals(searchUrl("cat", "gaia_app_result_input"),
				shadowOf((WebView) second.getWebView()).getLastAdditionalHttpHeaders().get("Referer"));
		assertEquals(searchUrl("dog", "gaia_app_result_input"), loaded(second));

		// Back on a tab with an opener closes that tab and returns to the opener, leaving one tab.
		a.onBackPressed();
		idle();
		assertSame(first, tabs.getCurrentTab());
		assertEquals(1, tabs.getTabs().size());

		// the first tab was opened from home: Back now shows the home tab
		a.onBackPressed();
		idle();
		assertTrue(visible() instanceof TabHomePageFragment);
	}

	private static void fling(View v, float fromX, float toX) {
		// Sends down, move and up at y = 100, 20 ms apart, with the move halfway; fling(v, 400,
		// 10) goes 400 → 205 → 10, a leftward fling.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
		idle();
	}

	@Test
	public void backForwardAndEdgeFlingsGoThroughTheTabsHistory() throws Exception {
		BrowserActivity a = start(null);
		search("cat", SearchParams.TabMode.newTab, SearchParams.OpenMode.home);
		MultitabWebview tab = tabs.getCurrentTab();
		WebView web = tab.getWebView();
		// the pages the web view finishes enter its history
		shadowOf(web).pushEntryToHistory(searchUrl("cat", "gaia_app_result_input"));
		// currTab with keep loads the second search into the same tab instead of opening a new
		// one.
		search("dog", SearchParams.TabMode.currTab, SearchParams.OpenMode.keep);
		shadowOf(web).pushEntryToHistory(loaded(tab));
		assertEquals(1, tabs.getTabs().size());
		assertSame(tab, tabs.getCurrentTab());

		// With history present, Back calls goBack on the web view rather than closing the tab, and
		// the browser stays visible.
		a.onBackPressed();
		idle();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertTrue(visible() instanceof BrowserFragment);

		// with gesture navigation on, a left fling at the page's end goes forward, a right one back
		PrefUtils.putBoolean("gesture_navigation", true);
		View flipper = ((BrowserFragment) visible()).getContentViewFlipper();
		// A leftward fling from 400 to 10 goes forward; the rightward one from 10 to 400 adds a
		// second goBack to the one from Back.
		fling(flipper, 400, 10);
		assertEquals(1, shadowOf(web).getGoForwardInvocations());
		fling(flipper, 10, 400);
		assertEquals(2, shadowOf(web).getGoBackInvocations());
	}

	@Test
	public void homeButtonClosesAllTabsAndShowsHome() throws Exception {
		start(null);
		search("cat", SearchParams.TabMode.newTab, SearchParams.OpenMode.home);
		search("dog", SearchParams.TabMode.newTab, SearchParams.OpenMode.current);
		// The home button closes every tab at once, not only the current one.
		visible().getView().findViewById(R.id.ic_home).performClick();
		idle();
		assertEquals(0, tabs.getTabs().size());
		assertTrue(visible() instanceof TabHomePageFragment);
	}

	@Test
	public void deepLinkSearchRunsASearch() throws Exception {
		start(new Intent(Intent.ACTION_VIEW, Uri.parse("gaiaapp://search?query=x")));
		assertTrue(visible() instanceof BrowserFragment);
		// A deep-link search is tagged with its own input source, unlike a typed search.
		assertEquals(searchUrl("x", "gaia_app_open_in_app"), loaded(tabs.getCurrentTab()));
	}

	@Test
	public void deepLinkSearchWithALonePercentSignDoesNotCrash() throws Exception {
		start(null);
		// newIntent delivers the link to the running activity; the query holds a percent sign with
		// no hex digits after it, and the app must stay on the home tab instead of failing.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("gaiaapp://search?query=100%")));
		idle();
		assertTrue(visible() instanceof TabHomePageFragment);
	}

	@Test
	public void deepLinkLoadUrlOpensThePage() throws Exception {
		// A loadurl deep link loads its url parameter as is, without building a search URL.
		start(new Intent(Intent.ACTION_VIEW, Uri.parse("gaiaapp://loadurl?url=http://www.page.example/a")));
		assertTrue(visible() instanceof BrowserFragment);
		assertEquals("http://www.page.example/a", loaded(tabs.getCurrentTab()));
	}

	@Test
	public void tabRulesLimitReplaceCloseAndPool() throws Exception {
		start(null);
		search("w0", SearchParams.TabMode.newTab, SearchParams.OpenMode.home);
		MultitabWebview oldest = tabs.getCurrentTab();
		// Ten more searches make eleven new tabs in all; the 2 ms sleeps give each search event,
		// which carries System.currentTimeMillis, a distinct time.
		for (int i = 1; i <= 10; i++) {
			Thread.sleep(2);
			search("w" + i, SearchParams.TabMode.newTab, SearchParams.OpenMode.home);
		}
		// at most ten tabs: the oldest went to the pool, and the next new tab reuses it
		assertEquals(10, tabs.getTabs().size());
		assertFalse(tabs.getTabs().contains(oldest));
		// With tab 4 current, replace mode puts the pooled tab back into slot 4 instead of growing
		// the list past ten.
		tabs.selectTabAt(4);
		search("x", SearchParams.TabMode.replace, SearchParams.OpenMode.home);
		assertSame(oldest, tabs.getTab(4));
		assertSame(oldest, tabs.getCurrentTab());
		assertEquals(10, tabs.getTabs().size());

		// closing the current tab selects its left neighbour
		MultitabWebview left = tabs.getTab(3);
		// Closing the current tab at index 4 makes the tab at index 3 current and leaves nine
		// tabs.
		tabs.closeTabAt(4);
		idle();
		assertSame(left, tabs.getCurrentTab());
		assertEquals(9, tabs.getTabs().size());
	}

	private static void swipe(View v, float dx) {
		// Down at (10, 10), an optional move to 10 + dx after 30 ms, and up at 10 + dx after 60
		// ms; with dx 0 no move is sent, so the view sees a tap.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		if (dx != 0) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 10 + dx, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10 + dx, 10, 0));
		idle();
	}

	private LinearLayout openTabSwitcher() {
		// the browser's tabs button
		QEventBus.getEventBus().post(new ViewEvents.CloseEvent());
		idle();
		assertTrue(visible() instanceof WebviewTabsWithDeckViewFragment);
		// The deck's first child is the row that holds one card per tab, in tab order.
		return (LinearLayout) ((ViewGroup) visible().getView().findViewById(R.id.deckview_tabs)).getChildAt(0);
	}

	@Test
	public void tabSwitcherSelectsClosesAndClearsTabs() throws Exception {
		start(null);
		search("cat", SearchParams.TabMode.newTab, SearchParams.OpenMode.home);
		MultitabWebview first = tabs.getCurrentTab();
		search("dog", SearchParams.TabMode.newTab, SearchParams.OpenMode.home);
		MultitabWebview second = tabs.getCurrentTab();
		search("emu", SearchParams.TabMode.newTab, SearchParams.OpenMode.home);

		LinearLayout cards = openTabSwitcher();
		assertEquals(3, cards.getChildCount());
		// every card shows its tab's thumbnail
		for (int i = 0; i < 3; i++) {
			// Child 1 of each card is the thumbnail image; a null drawable would mean the tab's
			// thumbnail was never drawn.
			assertNotNull(((ImageView) ((ViewGroup) cards.getChildAt(i)).getChildAt(1)).getDrawable());
		}

		// a swipe closes the tab, a tap selects one and shows it
		swipe(cards.getChildAt(1), 600);
		assertEquals(2, tabs.getTabs().size());
		assertFalse(tabs.getTabs().contains(second));
		swipe(cards.getChildAt(0), 0);
		assertSame(first, tabs.getCurrentTab());
		assertTrue(visible() instanceof BrowserFragment);

		// the new tab button opens the search screen
		openTabSwitcher();
		// From the switcher, the new-tab button opens the search screen instead of opening a blank
		// tab.
		visible().getView().findViewById(R.id.img_new_tab).performClick();
		idle();
		assertTrue(visible() instanceof SearchFloatFragment);

		openTabSwitcher();
		// Delete-all empties the tab list and falls back to the home tab.
		visible().getView().findViewById(R.id.btn_del_all).performClick();
		idle();
		assertEquals(0, tabs.getTabs().size());
		assertTrue(visible() instanceof TabHomePageFragment);
	}

	@Test
	public void pageVideoGoesFullscreenAndBack() throws Exception {
		BrowserActivity a = start(null);
		search("cat", SearchParams.TabMode.newTab, SearchParams.OpenMode.home);
		WebView web = tabs.getCurrentTab().getWebView();
		View root = visible().getView();
		FrameLayout video = new FrameLayout(a);
		// The callback is a no-op because the test ends fullscreen through onHideCustomView, not
		// through the page.
		shadowOf(web).getWebChromeClient().onShowCustomView(video, () -> { });
		idle();
		// The page's video view is moved into the video layout, the normal layout is hidden and
		// the activity asks for landscape.
		assertSame(root.findViewById(R.id.videoLayout), video.getParent());
		assertEquals(View.VISIBLE, root.findViewById(R.id.videoLayout).getVisibility());
		assertEquals(View.INVISIBLE, root.findViewById(R.id.nonVideoLayout).getVisibility());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());

		shadowOf(web).getWebChromeClient().onHideCustomView();
		idle();
		// Hiding removes the video view from its parent and asks for portrait again.
		assertNull(video.getParent());
		assertEquals(View.VISIBLE, root.findViewById(R.id.nonVideoLayout).getVisibility());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
	}

	@Test
	public void sslErrorDialogShowsTheCertificateAndProceeds() throws Exception {
		BrowserActivity a = start(null);
		search("cat", SearchParams.TabMode.newTab, SearchParams.OpenMode.home);
		WebView web = tabs.getCurrentTab().getWebView();
		// Slot 0 records proceed and slot 1 records cancel, so the test can tell which answer the
		// dialog gave.
		final boolean[] answer = new boolean[2];
		SslErrorHandler handler = new SslErrorHandler() {
			@Override public void proceed() { answer[0] = true; }
			@Override public void cancel() { answer[1] = true; }
		};
		// The certificate's subject common name is what the certificate dialog must show.
		SslCertificate cert = new SslCertificate("CN=a.example", "CN=ca.example", "20200101000000Z", "20300101000000Z");
		shadowOf(web).getWebViewClient().onReceivedSslError(web, handler, new SslError(SslError.SSL_UNTRUSTED, cert, "https://a.example/"));
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// the search site's own pages get their own wording
		assertEquals(a.getString(R.string.haosou_ssl_untrusted),
				((TextView) d.findViewById(R.id.textView_message)).getText().toString());

		// view certificate, then OK brings the warning back; continue proceeds
		d.findViewById(R.id.button_neutral).performClick();
		idle();
		AlertDialog certificate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("a.example", ((TextView) certificate.findViewById(R.id.to_common)).getText().toString());
		certificate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Dialog again = ShadowDialog.getLatestDialog();
		// OK on the certificate shows a new warning dialog instead of reusing the first one.
		assertNotSame(d, again);
		// Back on the certificate brings the warning back too
		again.findViewById(R.id.button_neutral).performClick();
		// Back on the certificate dialog must bring the warning back just as OK does.
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		idle();
		assertTrue((again = ShadowDialog.getLatestDialog()).isShowing());
		again.findViewById(R.id.button_ensure).performClick();
		idle();
		// Continue calls proceed only, never cancel.
		assertTrue(answer[0]);
		assertFalse(answer[1]);

		// a freshly built tab has no URL yet: the error still shows the general warning
		WebView fresh = FeatureSetFactory.createMultitabFeatures(a).getWebView();
		shadowOf(fresh).getWebViewClient().onReceivedSslError(fresh, handler, new SslError(SslError.SSL_UNTRUSTED, cert, "https://a.example/"));
		idle();
		assertEquals(a.getString(R.string.ssl_untrusted),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView_message)).getText().toString());
	}

	@Test
	public void jsAlertAndConfirmShowDialogs() throws Exception {
		start(null);
		search("cat", SearchParams.TabMode.newTab, SearchParams.OpenMode.home);
		WebView web = tabs.getCurrentTab().getWebView();
		final List<Boolean> answers = new ArrayList<Boolean>();
		// The receiver lambda records the value each result reports, so the test sees whether
		// confirm was called and with what.
		JsResult alert = new JsResult(r -> answers.add(r.getResult()));
		// Returning true means the chrome client shows its own dialog and answers the result
		// itself.
		assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, "http://a.example/", "hello", alert));
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(R.id.button_ensure).performClick();
		idle();
		assertEquals(Boolean.TRUE, answers.get(0));

		JsResult confirm = new JsResult(r -> { });
		assertTrue(shadowOf(web).getWebChromeClient().onJsConfirm(web, "http://a.example/", "sure?", confirm));
		idle();
		// The cancel button cancels the JsResult.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
		idle();
		assertTrue(shadowOf(confirm).wasCancelled());

		// Back closes the dialog without a button: cancelled; OK only confirms, with no cancel after it
		JsResult back = new JsResult(r -> { });
		shadowOf(web).getWebChromeClient().onJsConfirm(web, "http://a.example/", "sure?", back);
		// Back closes the dialog without a button press and must still cancel the result, or the
		// page would get no answer.
		ShadowDialog.getLatestDialog().onBackPressed();
		idle();
		assertTrue(shadowOf(back).wasCancelled());
		answers.clear();
		JsResult ok = new JsResult(r -> answers.add(r.getResult()));
		shadowOf(web).getWebChromeClient().onJsConfirm(web, "http://a.example/", "sure?", ok);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_ensure).performClick();
		idle();
		// OK reports exactly one true and never also cancels.
		assertEquals(Arrays.asList(true), answers);
		assertFalse(shadowOf(ok).wasCancelled());
	}
}
