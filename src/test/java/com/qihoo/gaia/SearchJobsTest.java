/*
 * Drives the browser's search screen under Robolectric against a local stub server. Each test
 * builds the browser activity, opens the search screen from the home box, then types or submits
 * text. It then checks which fragment is visible, what the suggestion list holds and which URL the
 * current tab's WebView loaded last. Setup clears a static helper field and starts the server
 * before the activity exists, and teardown destroys the activity before stopping the server. The
 * idle and until helpers move the main looper forward in simulated 100 ms steps with short real
 * sleeps, so work on background threads can post its results back.
 */
package com.qihoo.gaia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gaia.activity.BrowserActivity;
import com.qihoo.gaia.browser.multitab.MultitabWebviewManager;
import com.qihoo.gaia.browser.multitab.ui.BrowserFragment;
import com.qihoo.gaia.config.UrlConfig;
import com.qihoo.gaia.db.HistorySearchWordDBHelper;
import com.qihoo.gaia.view.searchview.SearchType;
import com.qihoo.gaia.fragment.SearchFloatFragment;
import com.qihoo.gaia.fragment.TabHomePageFragment;
import com.qihoo.gaia.view.searchview.BrowserSearchViewEdit;
import com.qihoo.haosou.core.view.SuggestWord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
	private StubServer server;
	private ActivityController<BrowserActivity> controller;
	private BrowserActivity activity;

	@Before
	public void start() throws Exception {
		// The word-history helper is a singleton that may keep an earlier test's database.
		java.lang.reflect.Field f = HistorySearchWordDBHelper.class.getDeclaredField("helper");
		// The field is reached reflectively and made accessible, and set(null, null) needs no
		// instance because the field is static; it must happen before buildActivity so the
		// activity never reaches a helper left by an earlier test.
		f.setAccessible(true);
		f.set(null, null);
		// The server starts before the activity so requests made while the activity starts have
		// something to answer them.
		server = StubServer.start(80, 8090);
		// setup() takes the activity through create, start, post-create, resume and visible, so
		// the fragments exist when tests look them up; idle(20) then gives about two simulated
		// seconds for start-up work.
		controller = Robolectric.buildActivity(BrowserActivity.class).setup();
		activity = controller.get();
		idle(20);
	}

	@After
	public void stop() throws Exception {
		// The try/finally stops the server even when tearing down the activity throws, so one
		// failing test does not leave the server running into the next.
		try {
			controller.pause().stop().destroy();
			idle(2);
		} finally {
			server.stop();
		}
	}

	/**
	 * Each round moves the paused main looper's clock 100 ms and runs what falls due, then sleeps
	 * 10 ms of real time so background threads can post results; idle(5) covers half a simulated
	 * second.
	 */
	private void idle(int rounds) throws InterruptedException {
		for (int i = 0; i < rounds; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	/**
	 * Polls up to 100 times with one idle round between polls (about ten simulated seconds), then
	 * asserts the condition once more, so a condition that never holds fails here instead of
	 * hanging.
	 */
	private void until(Callable<Boolean> c) throws Exception {
		for (int i = 0; i < 100 && !c.call(); i++) {
			idle(1);
		}
		assertTrue(c.call());
	}

	/**
	 * Fragments are looked up by a tag equal to the class's full name; the result is null if none
	 * was added with that tag, which the empty-query test relies on.
	 */
	private Fragment fragment(Class<?> c) {
		return activity.getSupportFragmentManager().findFragmentByTag(c.getName());
	}

	/** Taps the home search box; returns the search screen's input bar. */
	private BrowserSearchViewEdit openSearch() throws Exception {
		fragment(TabHomePageFragment.class).getView().findViewById(R.id.home_float_search_view).performClick();
		idle(5);
		Fragment search = fragment(SearchFloatFragment.class);
		// Fails early if the tap did not bring up the search screen, before the cast and view
		// lookup below could fail with a less clear error.
		assertTrue(search.isVisible());
		return (BrowserSearchViewEdit) search.getView().findViewById(R.id.searchView);
	}

	/**
	 * Dereferences the current tab directly, so callers first wait for getCurrentTab() to be
	 * non-null.
	 */
	private String loadedUrl() {
		return shadowOf(MultitabWebviewManager.getInstance().getCurrentTab().getWebView()).getLastLoadedUrl();
	}

	@Test
	public void homeSearchBoxOpensSearchScreenAndCancelReturnsHome() throws Exception {
		BrowserSearchViewEdit box = openSearch();
		assertFalse(fragment(TabHomePageFragment.class).isVisible());
		box.findViewById(R.id.cancel_btn).performClick();
		idle(5);
		assertTrue(fragment(TabHomePageFragment.class).isVisible());
		assertFalse(fragment(SearchFloatFragment.class).isVisible());
	}

	@Test
	public void typingAPrefixListsTheServersSuggestions() throws Exception {
		BrowserSearchViewEdit box = openSearch();
		box.setText("天气");
		ViewGroup root = (ViewGroup) fragment(SearchFloatFragment.class).getView();
		// The suggestion list is taken as the last child of the search fragment's root, so this
		// test depends on that layout order.
		final ListView list = (ListView) root.getChildAt(root.getChildCount() - 1);
		// The adapter fills asynchronously, so the test waits for a first row before reading any.
		until(() -> list.getAdapter().getCount() > 0);
		ListAdapter a = list.getAdapter();
		assertEquals(list.getVisibility(), View.VISIBLE);
		// The first suggestion is the typed word itself, and every row must contain it.
		assertEquals("天气", ((SuggestWord) a.getItem(0)).word);
		for (int i = 0; i < a.getCount(); i++) {
			assertTrue(((SuggestWord) a.getItem(i)).word.contains("天气"));
		}
		// Builds row 1's view and clicks it; the expected URL is the word plus a trailing space
		// with the suggestion source tag.
		a.getView(1, null, list).performClick();
		until(() -> MultitabWebviewManager.getInstance().getCurrentTab() != null);
		assertEquals(UrlConfig.buildSearchUrl(((SuggestWord) a.getItem(1)).word + " ", SearchType.WebPage, "gaia_app_result_sug"), loadedUrl());
	}

	@Test
	public void submittingAWordLoadsItsSearchUrl() throws Exception {
		BrowserSearchViewEdit box = openSearch();
		box.setText("足球");
		box.findViewById(R.id.search_btn).performClick();
		until(() -> fragment(BrowserFragment.class) != null && fragment(BrowserFragment.class).isVisible()
				&& MultitabWebviewManager.getInstance().getCurrentTab() != null);
		// The query is the typed word percent-encoded in UTF-8, then "+" for a trailing space, and
		// the source tag differs from the suggestion click's.
		assertEquals("http://tansuo.acme.example/s?q=%E8%B6%B3%E7%90%83+&src=gaia_app_result_input&gaia_app=1", loadedUrl());
	}

	@Test
	public void aTypedAddressIsLoadedAsIs() throws Exception {
		BrowserSearchViewEdit box = openSearch();
		box.setText("www.example.com/page");
		box.findViewById(R.id.search_btn).performClick();
		until(() -> MultitabWebviewManager.getInstance().getCurrentTab() != null);
		// Text that validates as an address gets an http scheme and is loaded instead of searched.
		assertEquals("http://www.example.com/page", loadedUrl());
	}

	@Test
	public void onlyAWholeAddressIsVisitedAndAnythingElseSearched() {
		assertEquals("http://example.com", UrlConfig.getValidatedUrl(" example.com "));
		assertEquals("https://m.example.com/a?b=1", UrlConfig.getValidatedUrl("https://m.example.com/a?b=1"));
		assertEquals("", UrlConfig.getValidatedUrl("example.com weather"));
		assertEquals("", UrlConfig.getValidatedUrl("天气"));
		assertEquals("", UrlConfig.getValidatedUrl(""));
	}

	@Test
	public void anEmptyQueryOnlyShowsItsToast() throws Exception {
		BrowserSearchViewEdit box = openSearch();
		// Whitespace-only input counts as empty: the click shows a toast and no browser fragment
		// is ever added, so the lookup below returns null.
		box.setText("   ");
		box.findViewById(R.id.search_btn).performClick();
		idle(5);
		assertEquals("请输入文字", ShadowToast.getTextOfLatestToast());
		assertNull(fragment(BrowserFragment.class));
	}

	@Test
	public void anEmptyBoxShowsRecentWordsAndHotWords() throws Exception {
		HistorySearchWordDBHelper h = HistorySearchWordDBHelper.getInstance(activity);
		for (int i = 1; i <= 4; i++) {
			// Timestamps 1 to 4 make word4 the newest entry.
			h.addSearchHistory("word" + i, "", (long) i);
		}
		// Waits for hot words before opening the screen, so the hot-word row has something to
		// show.
		until(() -> com.qihoo.gaia.config.AppSettings.getHotWords().length() > 0);
		BrowserSearchViewEdit box = openSearch();
		// Typing and then clearing the box drives the empty-text path that switches the list to
		// history.
		box.setText("x");
		box.setText("");
		final ListView list = (ListView) fragment(SearchFloatFragment.class).getView().findViewById(R.id.view_pager_tab_searchfloat).findViewById(R.id.suggestion_listview);
		// Four words are stored but only rows 0 to 2 are history, newest first (word4, word3,
		// word2); row 3 is the hot-word row, so the list holds exactly four rows.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		for (int i = 0; i < 3; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals("word" + (4 - i), ((TextView) row.findViewById(R.id.sug_history_title)).getText().toString());
		}
		View hot = list.getAdapter().getView(3, null, list);
		assertTrue(((ViewGroup) hot.findViewById(R.id.container)).getChildCount() > 0);
	}
}
