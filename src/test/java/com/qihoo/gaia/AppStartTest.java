/*
 * Drives the app's start screens under Robolectric against a StubServer and checks what a user
 * would see: the launcher's choice between the interest guide and the browser shell, label
 * picking, and the home feed's loading, paging, refresh, error and exit behaviour. await polls the
 * main looper while background requests finish. nextStarted and follow move from one screen to the
 * next through the intents each activity starts. titles and feed read articles from the feed
 * adapter, and swipe plays a drag gesture. subscribe sets a user's labels on the server before a
 * screen opens. Each test starts its own server, which stopServer stops after the test.
 */
package com.qihoo.gaia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qihoo.gaia.activity.BrowserActivity;
import com.qihoo.gaia.activity.GuideActivity;
import com.qihoo.gaia.activity.LabelManegerActivity;
import com.qihoo.gaia.activity.MoreActivity;
import com.qihoo.gaia.activity.SplashActivity;
import com.qihoo.gaia.activity.TwoLabelActivity;
import com.qihoo.gaia.bean.RecommdNewsBean;
import com.qihoo.gaia.config.AppSettings;
import com.qihoo.gaia.favorite.RemoteApiClient;
import com.qihoo.gaia.view.searchview.SearchType;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.msearchpublic.util.DeviceUtils;

import de.greenrobot.event.EventBus;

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

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/**
 * The start path as the user meets it: launcher, interest guide, browser shell and its home feed,
 * with the local stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/**
	 * Set by each test; it stays null when a test fails before starting one, or in the retry test
	 * until the error screen is shown.
	 */
	private StubServer server;

	/** A fresh install: the preference and news-cache holders and sticky events that earlier tests left in statics go. */
	@Before
	public void freshInstall() throws Exception {
		// Each pair names a class and a static field. Nulling the field makes the holder create a
		// new instance for the current test's application, instead of reusing one tied to an
		// earlier test's preferences or database.
		for (String[] holder : new String[][]{{"com.qihoo.haosou.msearchpublic.util.PrefUtils", "prefs"},
				{"com.qihoo.gaia.db.HomeRecommdNewsDBHelper", "mInstance"}}) {
			Field f = Class.forName(holder[0]).getDeclaredField(holder[1]);
			f.setAccessible(true);
			// A null target is allowed here because the fields are static.
			f.set(null, null);
		}
		// Otherwise a DataReadyEvent or StartTestEvent posted by an earlier test would end this
		// test's waits at once.
		QEventBus.getEventBus().removeAllStickyEvents();
	}

	@After
	public void stopServer() {
		// A test can fail before starting its server, and the retry test starts one only partway
		// through.
		if (server != null) {
			server.stop();
		}
	}

	/** Idles the main looper until done, for at most 30 s. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// The deadline is 30 s of real time in nanoseconds. On timeout the loop just ends; callers
		// assert afterwards, so a timeout shows up as their assertion failing.
		long end = System.nanoTime() + 30_000_000_000L;
		while (!done.getAsBoolean() && System.nanoTime() < end) {
			// Each pass moves the looper clock 50 ms and then sleeps 20 ms of real time, so HTTP
			// threads can finish and post their results to the main thread.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	static Intent nextStarted(Activity a) throws InterruptedException {
		Intent[] next = new Intent[1];
		// The array lets the lambda keep what it read. getNextStartedActivity takes the intent off
		// the queue, so each started activity is returned once.
		await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertNotNull("no activity started from " + a.getClass().getSimpleName(), next[0]);
		return next[0];
	}

	static <T extends Activity> T follow(Intent next, Class<T> expected) {
		// The target class is checked first, so a wrong screen fails with the class names instead
		// of surfacing later as a missing view. setup then runs the activity through create, start
		// and resume.
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** Article titles the home feed lists (header and footer rows left out). */
	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		// An adapter that is not set yet gives an empty list. Rows are kept by type, so header and
		// footer rows of any kind drop out.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof RecommdNewsBean) {
				titles.add(((RecommdNewsBean) adapter.getItem(i)).getTitle());
			}
		}
		return titles;
	}

	static ListView feed(Activity browser) {
		return browser.findViewById(R.id.home_recommend_list);
	}

	/** Subscribes the user to labels through the app's own feed client. */
	static void subscribe(String ids) throws InterruptedException {
		boolean[] done = new boolean[1];
		// Both the success and the error callback end the wait; the outcome is judged later from
		// the feed or from server.subscriptions.
		RemoteApiClient.getInstance().sendRequest(ids, "", r -> done[0] = true, e -> done[0] = true);
		await(() -> done[0]);
	}

	/** Runs the launcher until it hands over to the next screen. */
	static Intent launch() throws InterruptedException {
		// The launcher chooses between the guide and the browser from the saved settings and the
		// user's labels, so callers check which one came next through follow.
		return nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
	}

	/** A finger drawn over the view from one height to another, in ten moves. */
	static void swipe(View v, float fromY, float toY) {
		long down = SystemClock.uptimeMillis();
		// Twelve events: i = 0 is DOWN, 1 to 10 are MOVE and 11 is UP, each 16 ms after the last.
		for (int i = 0; i <= 11; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Height moves in tenths: for swipe(v, 300, 20), i = 5 gives 300 + (20 - 300) * 5 / 10
			// = 160, and i = 10 and 11 both sit at 20, so the finger comes up where the last move
			// ended.
			MotionEvent e = MotionEvent.obtain(down, down + i * 16, action, 100, fromY + (toY - fromY) * Math.min(i, 10) / 10, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
		// Runs the scroll, refresh or load work that the gesture posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void firstRunWithoutLabelsOpensGuideAndSkipShowsNoLabelHome() throws Exception {
		server = StubServer.start(80, 8090);
		// With no labels subscribed, the launcher opens the guide.
		GuideActivity guide = follow(launch(), GuideActivity.class);
		guide.findViewById(R.id.skip_textview).performClick();
		Intent home = nextStarted(guide);
		assertEquals(BrowserActivity.class.getName(), home.getComponent().getClassName());
		ActivityController<BrowserActivity> shell = Robolectric.buildActivity(BrowserActivity.class, home).setup();
		BrowserActivity browser = shell.get();
		View noLabel = browser.findViewById(R.id.home_no_add_label);
		await(noLabel::isShown);
		assertTrue(noLabel.isShown());
		assertFalse(browser.findViewById(R.id.home_list_layout).isShown());
		View tip = browser.findViewById(R.id.home_noadd_layout);
		assertTrue(tip.isShown());
		// Closing the add-label tip hides it and clears the saved flag, as the next two assertions
		// check.
		browser.findViewById(R.id.home_tip_add_imgv).performClick();
		assertFalse(tip.isShown());
		assertFalse(AppSettings.isShowAddLabelGuide());
		noLabel.performClick();
		// the label manager lists every channel: 体育 opens its labels, 篮球 is added, and home shows its articles
		LabelManegerActivity manager = follow(nextStarted(browser), LabelManegerActivity.class);
		ListView channels = manager.findViewById(R.id.label_listview);
		// Four channels in the stub data; the second one, index 1, is sport.
		await(() -> channels.getAdapter().getCount() == 4);
		// getView builds a fresh row from the adapter. Its click listeners run without the row
		// being attached to the list.
		View sport = channels.getAdapter().getView(1, null, channels);
		assertEquals("体育", ((TextView) sport.findViewById(R.id.item_label_name)).getText().toString());
		sport.findViewById(R.id.item_layout).performClick();
		TwoLabelActivity two = follow(nextStarted(manager), TwoLabelActivity.class);
		GridView grid = two.findViewById(R.id.label_listview);
		await(() -> grid.getAdapter().getCount() == 3);
		View basketball = grid.getAdapter().getView(1, null, grid);
		assertEquals("篮球", ((TextView) basketball.findViewById(R.id.label_title)).getText().toString());
		Thread.sleep(510);
		basketball.findViewById(R.id.add_layout).performClick();
		TextView added = basketball.findViewById(R.id.label_check);
		await(() -> "已添加".contentEquals(added.getText()));
		// The server recorded label 202 for the device's verify id, so the add went over the
		// network and was not kept only on the device.
		assertTrue(server.subscriptions(DeviceUtils.getVerifyId(browser)).contains("202"));
		// A pause and resume makes the home screen reload, and it now lists the newly added
		// label's articles.
		shell.pause().resume();
		await(() -> titles(feed(browser)).size() > 0);
		assertEquals(Arrays.asList("篮球季后赛对阵出炉"), titles(feed(browser)));
		assertTrue(feed(browser).isShown());
	}

	@Test
	public void guideRefusesFewerThanThreePicksThenSubscribesAndOpensHomeFeed() throws Exception {
		server = StubServer.start(80, 8090);
		GuideActivity guide = follow(launch(), GuideActivity.class);
		GridView grid = guide.findViewById(R.id.label_listview);
		// Waits until at least three cells are laid out, so getChildAt(0) to getChildAt(2) are not
		// null.
		await(() -> grid.getChildCount() >= 3);
		grid.getChildAt(0).performClick();
		grid.getChildAt(1).performClick();
		View select = guide.findViewById(R.id.select_btn);
		// With two picks the button is disabled, yet a click on it still shows the tip dialog.
		assertFalse(select.isEnabled());
		select.performClick();
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(tip != null && tip.isShowing());
		tip.findViewById(R.id.sure).performClick();
		assertFalse(tip.isShowing());
		assertFalse(guide.isFinishing());
		String uid = DeviceUtils.getVerifyId(guide);
		// The refusal sent no subscription to the server.
		assertTrue(server.subscriptions(uid).isEmpty());

		grid.getChildAt(2).performClick();
		assertTrue(select.isEnabled());
		select.performClick();
		BrowserActivity browser = follow(nextStarted(guide), BrowserActivity.class);
		// The three picks reach the server in grid order.
		assertEquals(Arrays.asList("101", "102", "103"), new ArrayList<>(server.subscriptions(uid)));
		ListView list = feed(browser);
		await(() -> titles(list).size() > 0);
		// Seven articles, as the server serves them for labels 101, 102 and 103.
		assertEquals(Arrays.asList("手机电池保养误区", "移动支付使用人数再创新高", "旧手机数据迁移全攻略", "手机拍照技巧十则",
				"数码相机选购指南", "互联网公司发布年度报告", "新款手机续航测试结果公布"), titles(list));
	}

	@Test
	public void guidePagesLabelsAtTheBottomUntilTheServerEnds() throws Exception {
		server = StubServer.start(80, 8090);
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		GridView grid = guide.findViewById(R.id.label_listview);
		// The first page holds ten labels.
		await(() -> grid.getCount() > 0);
		assertEquals(10, grid.getCount());
		// Swipes up at most five times, stopping once a second page has arrived.
		for (int i = 0; i < 5 && grid.getCount() == 10; i++) {
			swipe(grid, 300, 20);
			await(() -> grid.getCount() > 10);
		}
		// The second page adds one label, so the server has no more after it.
		assertEquals(11, grid.getCount());
		swipe(grid, 300, 20);
		await(() -> ShadowToast.shownToastCount() > 0);
		// At the end a further swipe only shows the load_over toast and adds no cells.
		assertEquals(guide.getString(R.string.load_over), ShadowToast.getTextOfLatestToast());
		assertEquals(11, grid.getCount());
	}

	@Test
	public void firstRunWithLabelsOpensHomeFeedWithServerArticlesOnSkin() throws Exception {
		server = StubServer.start(80, 8090);
		// The label is subscribed before launch, so the launcher goes straight to the browser.
		subscribe("201");
		BrowserActivity browser = follow(launch(), BrowserActivity.class);
		ListView list = feed(browser);
		await(() -> titles(list).size() > 0);
		assertEquals(Arrays.asList("国家队新一期集训名单", "足球转会窗口关闭前的大交易", "联赛第十轮战报：主队两球取胜"), titles(list));
		assertTrue(list.isShown());
		assertFalse(AppSettings.isFirstGuide());
		// The home background is drawn from the bg01 resource.
		assertEquals(R.drawable.bg01, shadowOf(browser.findViewById(R.id.home_bg).getBackground()).getCreatedFromResId());
	}

	@Test
	public void startRunsInitStepsPullsServerConfigAndSendsBootCounts() throws Exception {
		server = StubServer.start(80, 8090);
		// Without this the launcher would open the guide instead of the browser.
		AppSettings.setFirstGuide(false);
		follow(launch(), BrowserActivity.class);
		EventBus bus = QEventBus.getEventBus();
		// All four conditions are awaited together, since the config, the version request and the
		// two sticky events come from separate start jobs.
		await(() -> QihooApplication.getInstance().getMsoConfig() != null && !server.hits("/mhtml/gaia_app_version.json").isEmpty()
				&& bus.getStickyEvent(QihooApplication.DataReadyEvent.class) != null && bus.getStickyEvent(QihooApplication.StartTestEvent.class) != null);
		assertNotNull(bus.getStickyEvent(QihooApplication.DataReadyEvent.class));
		assertNotNull(bus.getStickyEvent(QihooApplication.StartTestEvent.class));
		assertNotNull(QihooApplication.getInstance().getMsoConfig());
		// The first search-type pattern from the fetched config accepts the test search URL.
		assertTrue(SearchType.WebPage.getPattern().getPatternCompiled().get(0)
				.matcher("http://m.search.example/s?q=a").matches());
		// The version request carries the launcher boot count.
		assertTrue(server.hits("/mhtml/gaia_app_version.json").get(0).query.get("action").contains("boot_launcher_1"));
	}

	@Test
	public void feedLoadMoreAsksForNextPageAndStopsAtItsEnd() throws Exception {
		// 44 articles under label 101, more than the feed's page of 30
		Path dataFile = Paths.get("stubs/server/data.json");
		JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
		// Adds ids 3000 to 3039 with titles 手机快讯 0 to 39 to the four articles label 101 already
		// has, 44 in all.
		for (int i = 0; i < 40; i++) {
			JsonObject a = new JsonObject();
			a.addProperty("id", String.valueOf(3000 + i));
			a.addProperty("item", "101");
			a.addProperty("title", "手机快讯 " + i);
			data.getAsJsonArray("articles").add(a);
		}
		Path more = Files.createTempFile("feed", ".json");
		Files.write(more, data.toString().getBytes(StandardCharsets.UTF_8));
		// The property names the data file for StubServer. It is cleared and the file deleted
		// right after start, so nothing leaks into later tests.
		System.setProperty("stubs.server.data", more.toString());
		try {
			server = StubServer.start(80, 8090);
		} finally {
			System.clearProperty("stubs.server.data");
			Files.delete(more);
		}
		subscribe("101");
		ListView list = feed(follow(launch(), BrowserActivity.class));
		await(() -> titles(list).size() > 0);
		assertEquals(30, titles(list).size());
		// Newest first: the first page runs from 手机快讯 39 down to 手机快讯 10, 30 rows.
		assertEquals("手机快讯 39", titles(list).get(0));

		// The footer is the adapter's last row; clicking it asks for the next page.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		await(() -> titles(list).size() > 30);
		assertEquals(44, titles(list).size());
		// The second page continues with 手机快讯 9 at index 30 down to 手机快讯 0 at index 39, then the
		// label's four older articles at indexes 40 to 43.
		assertEquals("手机快讯 10", titles(list).get(29));
		assertEquals("手机快讯 9", titles(list).get(30));
		assertEquals("新款手机续航测试结果公布", titles(list).get(43));

		// A second click finds no further page: it shows the load_over toast and the count stays
		// 44.
		footer.performClick();
		await(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.load_over), ShadowToast.getTextOfLatestToast());
		assertEquals(44, titles(list).size());
	}

	@Test
	public void pullToRefreshShowsArticlesOfLabelsAddedSince() throws Exception {
		server = StubServer.start(80, 8090);
		subscribe("201");
		ListView list = feed(follow(launch(), BrowserActivity.class));
		await(() -> titles(list).size() > 0);
		assertEquals(3, titles(list).size());
		subscribe("401");
		// A drag downwards from near the top of the list, the pull-to-refresh gesture.
		swipe(list, 20, 330);
		await(() -> titles(list).size() > 3);
		// The refreshed list mixes the articles of labels 201 and 401, five in all.
		assertEquals(Arrays.asList("国家队新一期集训名单", "经典电影重映排期", "足球转会窗口关闭前的大交易", "本周上映电影一览",
				"联赛第十轮战报：主队两球取胜"), titles(list));
	}

	@Test
	public void feedErrorShowsRetryWhichLoadsOnceServerAnswers() throws Exception {
		AppSettings.setFirstGuide(false);
		// Marks labels as added, so the home screen requests the feed instead of showing the
		// no-label view. No server runs yet, so the request fails.
		AppSettings.setAddLabelIds(true);
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
		View error = browser.findViewById(R.id.home_error_layout);
		await(error::isShown);
		assertTrue(error.isShown());
		server = StubServer.start(80, 8090);
		// Label 301 is subscribed only now, so the retry is the first request that succeeds.
		subscribe("301");
		browser.findViewById(R.id.retry_btn).performClick();
		ListView list = feed(browser);
		await(() -> titles(list).size() > 0);
		assertFalse(error.isShown());
		assertTrue(list.isShown());
		assertEquals(Arrays.asList("早餐怎么吃更健康", "十道家常菜的简单做法"), titles(list));
	}

	@Test
	public void homeButtonsAndBackTwiceWithinTwoSecondsToExit() throws Exception {
		server = StubServer.start(80, 8090);
		subscribe("201");
		BrowserActivity browser = follow(launch(), BrowserActivity.class);
		ListView list = feed(browser);
		await(() -> titles(list).size() > 0);

		// a swipe up turns the header away and brings the top button; Back or top brings it back
		View top = browser.findViewById(R.id.home_top);
		View content = browser.findViewById(R.id.home_layout);
		// A swipe up scrolls the home container and brings up the top button.
		swipe(list, 300, 100);
		assertTrue(top.isShown());
		assertTrue(content.getScrollY() > 0);
		browser.onBackPressed();
		// Back first resets the scroll, with no exit toast, as the toast count of zero confirms.
		assertEquals(0, content.getScrollY());
		assertFalse(top.isShown());
		assertEquals(0, ShadowToast.shownToastCount());
		swipe(list, 300, 100);
		top.performClick();
		assertFalse(top.isShown());
		assertEquals(0, content.getScrollY());

		// The more button starts MoreActivity.
		browser.findViewById(R.id.home_more_imgview).performClick();
		assertEquals(MoreActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());

		browser.onBackPressed();
		// Back with the header already in place shows the press-again toast and keeps the activity
		// open.
		assertEquals(browser.getString(R.string.enter_again_and_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(browser.isFinishing());
		browser.onBackPressed();
		// Runs the work that the second Back posted, which finishes the activity.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(browser.isFinishing());
	}
}
