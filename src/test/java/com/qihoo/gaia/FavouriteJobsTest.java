/*
 * Robolectric tests that drive the browser and the favourites and history screen end to end
 * against a local stub server. They check the star icon, toasts, the favourites table, the stub's
 * favourites for this device, and the list adapters. Each test builds activities through
 * ActivityController, waits with until, which polls while idling the main looper, and then
 * asserts. fresh resets static state before each test, and stop tears down the activities before
 * stopping the server. The offline cases stop the stub and later start a new one, then send a
 * connectivity broadcast for the favourites sync to run.
 */
package com.qihoo.gaia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gaia.activity.BrowserActivity;
import com.qihoo.gaia.activity.CollectionAndHistoryAndDownAcitivity;
import com.qihoo.gaia.bean.FavoriteBean;
import com.qihoo.gaia.bean.HistorySearchBean;
import com.qihoo.gaia.browser.multitab.MultitabWebviewManager;
import com.qihoo.gaia.browser.multitab.ui.BrowserFragment;
import com.qihoo.gaia.config.UrlConfig;
import com.qihoo.gaia.db.FavouriteDBHelper;
import com.qihoo.gaia.db.SearchHistoryDBHelper;
import com.qihoo.gaia.favorite.FavoriteManager;
import com.qihoo.gaia.fragment.FavouriteFragment_new;
import com.qihoo.gaia.view.searchview.SearchType;
import com.qihoo.haosou._public.eventbus.QEventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FavouriteJobsTest {
	private static final String PAGE = "http://www.example.com/fav";
	private static final String PAGE2 = "http://www.example.com/fav2";
	/**
	 * Started by the tests that need it; stop() stops whichever instance was assigned last.
	 */
	private StubServer server;
	private ActivityController<BrowserActivity> browser;
	private ActivityController<CollectionAndHistoryAndDownAcitivity> screen;

	/** Singletons that keep a database helper of an earlier test's app. */
	@Before
	public void fresh() throws Exception {
		// Robolectric gives each test a new application, so each named static field is set to null
		// before the test runs.
		for (String[] f : new String[][]{{"com.qihoo.gaia.favorite.FavoriteManager", "instance"},
				{"com.qihoo.gaia.db.HistorySearchWordDBHelper", "helper"}}) {
			java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		// Pages load once this app's start-up has run (it registers the visit-history helper first).
		QEventBus.getEventBus().removeStickyEvent(QihooApplication.StartTestEvent.class);
	}

	@After
	public void stop() throws Exception {
		try {
			// The screen is torn down before the browser, and the finally block stops the server
			// even if teardown throws.
			if (screen != null) screen.pause().stop().destroy();
			if (browser != null) browser.pause().stop().destroy();
			idle(2);
		} finally {
			if (server != null) server.stop();
		}
	}

	private static void idle(int rounds) throws InterruptedException {
		for (int i = 0; i < rounds; i++) {
			// Each round moves the paused main looper 100 ms ahead and sleeps 10 ms of real time
			// for background threads to post back; idle(6) covers 600 ms of looper time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	private static void until(Callable<Boolean> c) throws Exception {
		// Up to 100 rounds, about 10 s of looper time, then one last check as an assertion, so a
		// condition that never holds fails the test.
		for (int i = 0; i < 100 && !c.call(); i++) {
			idle(1);
		}
		assertTrue(c.call());
	}

	/**
	 * The browser, opened on a page the way a favourite or a link opens it (intent extra "url"); the
	 * page's title arrives as the WebView reports it.
	 */
	private BrowserActivity openPage(String url, String title) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtra("url", url);
		browser = Robolectric.buildActivity(BrowserActivity.class, i).setup();
		// Waits until a current tab exists and its WebView's last loaded URL is the requested one.
		until(() -> MultitabWebviewManager.getInstance().getCurrentTab() != null
				&& url.equals(shadowOf(tabView()).getLastLoadedUrl()));
		WebView w = tabView();
		shadowOf(w).getWebChromeClient().onReceivedTitle(w, title);
		idle(1);
		return browser.get();
	}

	private static WebView tabView() {
		return MultitabWebviewManager.getInstance().getCurrentTab().getWebView();
	}

	private ListView openScreen(String type, int list) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CollectionAndHistoryAndDownAcitivity.class).putExtra("type", type);
		// The type extra is passed in the screen's intent; three idle rounds give its list time to
		// fill before the ListView with the given id is returned.
		screen = Robolectric.buildActivity(CollectionAndHistoryAndDownAcitivity.class, i).setup();
		idle(3);
		return (ListView) screen.get().findViewById(list);
	}

	private static void confirmDialog() throws Exception {
		// Fails unless the latest dialog is showing, then clicks its ensure button.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(R.id.button_ensure).performClick();
	}

	private List<FavoriteBean> stored() {
		// Reads every favourite row straight from the database through a new helper.
		return new FavouriteDBHelper(RuntimeEnvironment.getApplication()).queryAll();
	}

	@Test
	public void aFavouriteAddedFromAPageIsListedAndRemovedByDelete() throws Exception {
		server = StubServer.start(80, 8090);
		BrowserActivity a = openPage(PAGE, "Fav page");
		Fragment bf = a.getSupportFragmentManager().findFragmentByTag(BrowserFragment.class.getName());
		ImageView star = (ImageView) bf.getView().findViewById(R.id.iv_favorite);
		star.performClick();
		// After the add toast, the star icon, the stored row and the stub's record for this device
		// are checked.
		until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.ic_favor_add, shadowOf(star.getDrawable()).getCreatedFromResId());
		assertEquals(PAGE, stored().get(0).url);

		assertTrue(server.favourites(UrlConfig.getDeviceId()).containsKey(PAGE));

		final ListView list = openScreen("collection", R.id.favourite_listview);
		until(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(PAGE, ((TextView) row.findViewById(R.id.favorite_list_url)).getText().toString());
		// Clicking a row starts the browser on the stored URL.
		row.performClick();
		Intent open = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(PAGE, open.getStringExtra("url"));

		// A confirmed delete empties the list and the table and removes the stub's record.
		row.findViewById(R.id.favorite_list_delete).performClick();
		confirmDialog();
		until(() -> list.getAdapter().getCount() == 0);
		assertTrue(stored().isEmpty());
		assertFalse(server.favourites(UrlConfig.getDeviceId()).containsKey(PAGE));
	}

	/** The server up and PAGE open in the browser, favourited with its star; returns the star. */
	private ImageView starredPage() throws Exception {
		server = StubServer.start(80, 8090);
		BrowserActivity a = openPage(PAGE, "Fav page");
		ImageView star = (ImageView) a.getSupportFragmentManager().findFragmentByTag(BrowserFragment.class.getName())
				.getView().findViewById(R.id.iv_favorite);
		star.performClick();
		until(() -> stored().size() == 1);
		return star;
	}

	@Test
	public void theStarTakesAStoredFavouriteOffAgain() throws Exception {
		ImageView star = starredPage();
		// A second click on a stored favourite removes it locally and on the stub and switches the
		// icon back.
		star.performClick();
		until(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.ic_favorite, shadowOf(star.getDrawable()).getCreatedFromResId());
		assertTrue(stored().isEmpty());
		assertTrue(server.favourites(UrlConfig.getDeviceId()).isEmpty());
	}

	@Test
	public void twoFavouritesDeletedOneRightAfterTheOtherBothGo() throws Exception {
		ImageView star = starredPage();
		// The tab now shows PAGE2, so the next star click adds a second favourite instead of
		// removing the first.
		tabView().loadUrl(PAGE2);
		star.performClick();
		until(() -> stored().size() == 2);

		final ListView list = openScreen("collection", R.id.favourite_listview);
		until(() -> list.getAdapter().getCount() == 2);
		// the second delete is confirmed before the server has answered the first
		for (int i = 0; i < 2; i++) {
			list.getAdapter().getView(i, null, list).findViewById(R.id.favorite_list_delete).performClick();
			confirmDialog();
		}
		// Both rows must be gone from the list and from the table.
		until(() -> list.getAdapter().getCount() == 0);
		assertTrue(stored().isEmpty());
	}

	@Test
	public void aFavouriteRemovedOfflineShowsOffAndIsAddedAgainOnce() throws Exception {
		ImageView star = starredPage();
		// With the stub down, unstarring PAGE still gives the removal toast.
		server.stop();
		star.performClick();
		until(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));

		// another favourite turns the star on; back on the page removed offline it is off
		WebView w = tabView();
		w.loadUrl(PAGE2);
		star.performClick();
		until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		w.loadUrl(PAGE);
		// onPageFinished is called by hand so the star is refreshed for PAGE.
		shadowOf(w).getWebViewClient().onPageFinished(w, PAGE);
		until(() -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.ic_favorite);

		// favoured again, still offline: one pending add replaces the pending delete (the page is
		// loaded again, as Robolectric's WebView reports the injected javascript: URLs as its URL)
		w.loadUrl(PAGE);
		star.performClick();
		until(() -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.ic_favor_add);
		// Both rows, PAGE2 and PAGE, wait to be added on the server.
		assertEquals(2, stored().size());
		assertTrue(stored().stream().allMatch(f -> f.localStatus == FavoriteManager.STATUS_PENDING_ADD));
	}

	@Test
	public void aFavouriteMadeOfflineIsSyncedAndComesBackAfterALocalWipe() throws Exception {
		server = StubServer.start(80, 8090);
		// Started and stopped at once, so the favourite below is made while the stub is down.
		server.stop();
		BrowserActivity a = openPage(PAGE, "Fav page");
		Fragment bf = a.getSupportFragmentManager().findFragmentByTag(BrowserFragment.class.getName());
		bf.getView().findViewById(R.id.iv_favorite).performClick();
		until(() -> !stored().isEmpty());
		assertEquals(FavoriteManager.STATUS_PENDING_ADD, stored().get(0).localStatus);
		// the browser's own sync, 500 ms after its start, runs while still offline
		idle(6);

		// A new stub plus the connectivity broadcast lead to a sync that uploads the pending row
		// and marks it synced.
		server = StubServer.start(80, 8090);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		until(() -> server.favourites(UrlConfig.getDeviceId()).containsKey(PAGE));
		until(() -> stored().size() == 1 && stored().get(0).localStatus == FavoriteManager.STATUS_SYNCED);

		// After the local table is wiped, opening the favourites screen brings the row back from
		// the stub.
		new FavouriteDBHelper(a).cleanAllFavourite();
		final ListView list = openScreen("collection", R.id.favourite_listview);
		until(() -> list.getAdapter().getCount() == 1);
		assertEquals(PAGE, stored().get(0).url);
	}

	@Test
	public void theFavouritesGridOpensAndTogglesItsEditMode() throws Exception {
		openScreen("collection", R.id.favourite_listview);
		// The grid replaces the screen's content; clicking edit relabels the button and shows the
		// delete bar.
		FavouriteFragment_new grid = new FavouriteFragment_new();
		screen.get().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, grid).commitNow();
		TextView edit = (TextView) grid.getView().findViewById(R.id.favourite_edit);
		edit.performClick();
		assertEquals("完成", edit.getText().toString());
		assertEquals(View.VISIBLE, grid.getView().findViewById(R.id.delete_layout).getVisibility());
	}

	@Test
	public void aResultPageIsStoredAsVisitAndItsWordInTheSearchHistory() throws Exception {
		server = StubServer.start(80, 8090);
		String result = "http://tansuo.acme.example/s?q=cat&c=1";
		openPage(result, "cat results");
		// Waits until the visit history holds this URL with the title the WebView reported.
		until(() -> {
			List<HistorySearchBean> v = new SearchHistoryDBHelper(RuntimeEnvironment.getApplication()).getQueryVisitHistory();
			return v.stream().anyMatch(h -> result.equals(h.url) && "cat results".equals(h.displayName));
		});

		final ListView list = openScreen("history", R.id.suggestion_listview);
		until(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		// The history row shows the query word, cat, not the page title.
		assertEquals("cat", ((TextView) row.findViewById(R.id.sug_history_title)).getText().toString());
		row.performClick();
		Intent search = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals("cat", search.getStringExtra("query"));
		// the browser runs the search with the source the row gave
		browser.newIntent(search);
		// The expected URL is built from "cat " with a trailing space and the source name the
		// history row passes.
		until(() -> UrlConfig.buildSearchUrl("cat ", SearchType.WebPage, "gaia_app_drawer_history").equals(shadowOf(tabView()).getLastLoadedUrl()));

		// A confirmed clear empties the list and shows the empty view.
		screen.get().findViewById(R.id.tv_clean).performClick();
		confirmDialog();
		until(() -> list.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, screen.get().findViewById(R.id.history_empty).getVisibility());
	}
}
