/*
 * Opens the app's content screens under Robolectric the way the app launches them, against a
 * StubServer started for each test, and checks what they show, what they start next and what the
 * server records. Every activity goes through open, which keeps its controller so tearDown
 * destroys the screens newest first and only then stops the server. Asynchronous results are
 * awaited with until, which alternates advancing the main looper with real sleeps. follow turns
 * the intent a screen queued into the next opened screen, so chains run as in the app.
 * Subscriptions are sent through RemoteApiClient and read back from the server under the device's
 * verify id.
 */
package com.qihoo.gaia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gaia._eventdefs.ApplicationEvents;
import com.qihoo.gaia._eventdefs.ViewEvents;
import com.qihoo.gaia.activity.AppInfoActivity;
import com.qihoo.gaia.activity.BrowserActivity;
import com.qihoo.gaia.activity.CollectionAndHistoryAndDownAcitivity;
import com.qihoo.gaia.activity.DetailActivity;
import com.qihoo.gaia.activity.LabelManegerActivity;
import com.qihoo.gaia.activity.MoreActivity;
import com.qihoo.gaia.activity.MySubActivity;
import com.qihoo.gaia.activity.NetworkDiagnoseActivity;
import com.qihoo.gaia.activity.NewsListActivity;
import com.qihoo.gaia.activity.SettingsActivity;
import com.qihoo.gaia.activity.SkinsActivity;
import com.qihoo.gaia.activity.TwoLabelActivity;
import com.qihoo.gaia.activity.WallpaperDetailsActivity;
import com.qihoo.gaia.activity.WebViewActivity;
import com.qihoo.gaia.bean.App;
import com.qihoo.gaia.bean.SkinBean;
import com.qihoo.gaia.db.SkinDBHelper;
import com.qihoo.gaia.browser.wrapper.SimpleWebViewWrapper;
import com.qihoo.gaia.config.AppSettings;
import com.qihoo.gaia.config.UrlConfig;
import com.qihoo.gaia.download.DownloadService;
import com.qihoo.gaia.favorite.RemoteApiClient;
import com.qihoo.gaia.jsInterface.JsNovel;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.msearchpublic.util.AppInfo;
import com.qihoo.haosou.msearchpublic.util.DeviceUtils;
import com.qihoo.haosou.sharecore.ShareActivity;
import com.qihoo.haosou.sharecore.ShareService;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/** The content screens, opened as the app opens them, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

	/**
	 * Reassigned when a test restarts the server, so tearDown always stops the instance that is
	 * running.
	 */
	private StubServer server;
	/**
	 * Controllers in the order their screens were opened; tearDown walks them backwards.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<>();
	/**
	 * The device verify id, the key under which the server stores this device's subscriptions.
	 */
	private String uid;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(80, 8090);
		uid = DeviceUtils.getVerifyId(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		try {
			// Newest first, so screens opened on top of earlier ones close before the screens
			// below them.
			for (int i = opened.size() - 1; i >= 0; i--) {
				opened.get(i).pause().stop().destroy();
			}
			// Runs the tasks that destroying the screens queued before the server goes away.
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			server.stop();
		}
	}

	/** Every screen a test opens is closed afterwards, so no screen stays on the bus. */
	private <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
		// setup drives the activity through create, start, resume and visible, so its views exist
		// on return.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		opened.add(c);
		return c;
	}

	private static boolean until(BooleanSupplier done) throws InterruptedException {
		// At most 200 rounds, each advancing the looper 50 ms and sleeping 20 ms of real time,
		// about 10 s of looper time in all.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		// The condition is checked once more and returned rather than thrown, so the caller's
		// assertTrue reports the timeout.
		return done.getAsBoolean();
	}

	/** Starts the activity the given one asked for last, as the system would. */
	private <T extends Activity> T follow(Activity from, Class<T> expected) {
		// The intent is taken off the screen's queue, so a second follow from the same screen
		// needs a new start.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return open(expected, next).get();
	}

	private static Adapter inner(Adapter a) {
		// A list with header or footer views wraps its adapter; unwrapping gives a count of data
		// rows only.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private void subscribe(String ids) throws InterruptedException {
		RemoteApiClient.getInstance().sendRequest(ids, "", null, null);
		// Waits on the last id of a comma-separated list, e.g. "101,102" waits for "102"; with a
		// single id lastIndexOf gives -1, so the whole string "101" is used.
		String last = ids.substring(ids.lastIndexOf(',') + 1);
		assertTrue(until(() -> server.subscriptions(uid).contains(last)));
	}

	@Test
	public void labelManagerShowsMyLabelsAndSubscribesSecondLevel() throws Exception {
		subscribe("101");
		ActivityController<LabelManegerActivity> control = open(LabelManegerActivity.class, null);
		LabelManegerActivity labels = control.get();
		ListView list = (ListView) labels.findViewById(R.id.label_listview);
		// The label manager loads its rows asynchronously; four rows are expected for this
		// subscription.
		assertTrue(until(() -> list.getAdapter().getCount() == 4));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("科技", ((TextView) row.findViewById(R.id.item_label_name)).getText().toString());
		assertEquals("手机", ((TextView) row.findViewById(R.id.item_twolabel_name)).getText().toString());
		// Tapping the row opens the second-level label screen for that label.
		row.findViewById(R.id.item_layout).performClick();

		TwoLabelActivity two = follow(labels, TwoLabelActivity.class);
		GridView grid = (GridView) two.findViewById(R.id.label_listview);
		assertTrue(until(() -> grid.getAdapter().getCount() == 3));
		View second = grid.getAdapter().getView(1, null, grid);
		TextView check = (TextView) second.findViewById(R.id.label_check);
		assertEquals("互联网", ((TextView) second.findViewById(R.id.label_title)).getText().toString());
		assertEquals("添加", check.getText().toString());
		Thread.sleep(510);
		// The add area subscribes, and its text changes once the request has finished.
		second.findViewById(R.id.add_layout).performClick();
		assertTrue(until(() -> "已添加".equals(check.getText().toString())));
		assertTrue(server.subscriptions(uid).contains("102"));
		// back on the label manager, the new subscription shows under its label
		control.pause().resume();
		assertTrue(until(() -> "手机、互联网".contentEquals(((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.item_twolabel_name)).getText())));

		// A tap on the card outside the add area opens the news list; focus is true because the
		// label is now subscribed.
		second.performClick();
		Intent news = shadowOf(two).getNextStartedActivity();
		assertEquals(NewsListActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("102", news.getStringExtra("id"));
		assertTrue(news.getBooleanExtra("focus", false));
	}

	@Test
	public void mySubscriptionsPageAndUnsubscribe() throws Exception {
		// Eleven ids: one more than the first page of my subscriptions holds, so a second page
		// exists.
		subscribe("101,102,103,201,202,203,301,302,303,401,402");
		LabelManegerActivity labels = open(LabelManegerActivity.class, null).get();
		labels.findViewById(R.id.tv_my_sub).performClick();
		MySubActivity mine = follow(labels, MySubActivity.class);
		GridView grid = (GridView) mine.findViewById(R.id.label_listview);
		assertTrue(until(() -> grid.getAdapter().getCount() == 10));
		// scrolled to the end of the first page: the second page is appended
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 20000);
		mine.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(until(() -> grid.getAdapter().getCount() == 11));

		View last = grid.getAdapter().getView(10, null, grid);
		assertEquals("音乐", ((TextView) last.findViewById(R.id.label_title)).getText().toString());
		Thread.sleep(510);
		// The last item is already subscribed, so its add area removes it from the server.
		last.findViewById(R.id.add_layout).performClick();
		assertTrue(until(() -> !server.subscriptions(uid).contains("402")));
	}

	@Test
	public void newsListShowsArticlesRefreshesAndToggles() throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), NewsListActivity.class)
				.putExtra("title", "手机").putExtra("id", "101").putExtra("focus", false).putExtra("big_label_id", "1");
		NewsListActivity news = open(NewsListActivity.class, in).get();
		ListView list = (ListView) news.findViewById(R.id.news_list);
		Adapter rows = inner(list.getAdapter());
		assertTrue(until(() -> rows.getCount() == 4));
		// With every article already loaded, load more only shows the load-over toast.
		news.onLoadMore();
		assertEquals(news.getString(R.string.load_over), ShadowToast.getTextOfLatestToast());
		news.onRefresh();
		// After refreshing, the list must hold the same four rows and be visible again.
		assertTrue(until(() -> rows.getCount() == 4 && list.getVisibility() == View.VISIBLE));

		TextView sub = (TextView) news.findViewById(R.id.back_rightText);
		// The title-bar text toggles the subscription: the first click subscribes id 101 and the
		// second removes it, leaving the server with none for this device.
		sub.performClick();
		assertTrue(until(() -> "已订阅".equals(sub.getText().toString())));
		assertTrue(server.subscriptions(uid).contains("101"));
		sub.performClick();
		assertTrue(until(() -> "订阅".equals(sub.getText().toString())));
		assertTrue(server.subscriptions(uid).isEmpty());

		// a row opens the article
		rows.getView(0, null, list).performClick();
		// A row opens the article screen, passing the article URL as an extra.
		Intent detail = shadowOf(news).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("http://info.search.example/news/1020.html", detail.getStringExtra("url"));
	}

	@Test
	public void newsListWithoutServerShowsErrorPageAndRetries() throws Exception {
		// With the server stopped the first load fails and the error page appears.
		server.stop();
		Intent in = new Intent(RuntimeEnvironment.getApplication(), NewsListActivity.class)
				.putExtra("title", "足球").putExtra("id", "201").putExtra("big_label_id", "2");
		NewsListActivity news = open(NewsListActivity.class, in).get();
		View error = news.findViewById(R.id.error_page);
		assertTrue(until(() -> error.getVisibility() == View.VISIBLE));
		// A new server is started and stored in the field, so tearDown stops this one.
		server = StubServer.start(80, 8090);
		error.findViewById(R.id.retry_btn).performClick();
		Adapter rows = inner(((ListView) news.findViewById(R.id.news_list)).getAdapter());
		assertTrue(until(() -> rows.getCount() == 3));
		assertEquals(View.GONE, error.getVisibility());
	}

	@Test
	public void drawerFromHomeOpensItsEntriesAndAnAppliedSkinIsTheHomeBackground() throws Exception {
		ActivityController<BrowserActivity> start = open(BrowserActivity.class, null);
		BrowserActivity browser = start.get();
		// One second of looper time lets the home screen finish its startup work before the drawer
		// button is clicked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		browser.findViewById(R.id.home_more_imgview).performClick();
		MoreActivity more = follow(browser, MoreActivity.class);
		// Each entry opens the same screen, told apart only by its type extra in the matching slot
		// of types.
		int[] entries = {R.id.my_collection_layout, R.id.search_history_layout, R.id.down_manage_layout};
		String[] types = {"collection", "history", "down"};
		for (int i = 0; i < entries.length; i++) {
			more.findViewById(entries[i]).performClick();
			Intent next = shadowOf(more).getNextStartedActivity();
			assertEquals(CollectionAndHistoryAndDownAcitivity.class.getName(), next.getComponent().getClassName());
			assertEquals(types[i], next.getStringExtra("type"));
		}
		// the novel shelf opens in the plugin process, which is started first
		more.findViewById(R.id.novel_layout).performClick();
		assertEquals("正在启动，请稍候", ShadowToast.getTextOfLatestToast());
		// The settings entry starts the settings screen directly.
		more.findViewById(R.id.set_manage_layout).performClick();
		assertEquals(SettingsActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());

		more.findViewById(R.id.change_skin_layout).performClick();
		SkinsActivity skins = follow(more, SkinsActivity.class);
		ViewPager pager = (ViewPager) skins.findViewById(R.id.skins_viewpager);
		// The result is not checked here; assertNotNull below fails if the wanted page never
		// appeared.
		until(() -> pager.getChildCount() > 1);
		View apply = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// Pages are matched by title because the pager's child order is not fixed.
			if ("晴空".contentEquals(((TextView) page.findViewById(R.id.skin_title)).getText())) {
				apply = page.findViewById(R.id.skin_set);
			}
		}
		assertNotNull(apply);
		assertEquals("使用皮肤", ((TextView) apply).getText().toString());
		apply.performClick();
		assertEquals("skin_2", AppSettings.getCurrentSkinId());
		// Applying a skin stores its id and restarts the home activity.
		assertEquals(BrowserActivity.class.getName(), shadowOf(skins).getNextStartedActivity().getComponent().getClassName());
		SkinBean chosen = SkinDBHelper.getInstance(skins).queryById("skin_2");
		ImageView home = (ImageView) browser.findViewById(R.id.home_bg);
		ImageView blur = (ImageView) more.findViewById(R.id.activity_more_bg);
		// Both backgrounds load asynchronously, so this waits until each shows the image loaded
		// from its own skin URL.
		assertTrue(until(() -> shows(home, chosen.skin_bg_url) && shows(blur, chosen.skin_blur_bg_url)));
		// started again, home and the drawer still show the chosen skin
		opened.remove(start);
		start.pause().stop().destroy();
		ImageView home2 = (ImageView) open(BrowserActivity.class, null).get().findViewById(R.id.home_bg);
		ImageView blur2 = (ImageView) open(MoreActivity.class, null).get().findViewById(R.id.activity_more_bg);
		assertTrue(until(() -> shows(home2, chosen.skin_bg_url) && shows(blur2, chosen.skin_blur_bg_url)));
	}

	/** Whether the view shows the picture loaded from url, not a placeholder. */
	private static boolean shows(ImageView view, String url) {
		// A placeholder or an empty view has no bitmap drawable, so it counts as not showing the
		// picture.
		if (!(view.getDrawable() instanceof BitmapDrawable)) {
			return false;
		}
		// The image loader's memory cache stores each loaded bitmap under its URL, an underscore
		// and a suffix.
		MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
		for (String key : cache.keys()) {
			// Compared by identity: the view must show the very bitmap cached for this URL, not a
			// different image of the same size.
			if (key.startsWith(url + "_") && cache.get(key) == ((BitmapDrawable) view.getDrawable()).getBitmap()) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void skinAutoChangeAsksFirst() throws Exception {
		SkinsActivity skins = open(SkinsActivity.class, null).get();
		CheckBox auto = (CheckBox) skins.findViewById(R.id.skins_change);
		boolean was = auto.isChecked();
		// Toggling the box first asks in a dialog; cancel must leave both the box and the stored
		// setting as they were.
		auto.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(was, auto.isChecked());
		assertEquals(was, AppSettings.isChangeSkinAuto());
		auto.performClick();
		// Confirming flips both the box and the stored setting.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_ensure).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(!was, auto.isChecked());
		assertEquals(!was, AppSettings.isChangeSkinAuto());
	}

	@Test
	public void articlePageAndItsBar() throws Exception {
		String url = "http://info.search.example/news/1020.html";
		Intent in = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("title", "手机")
				.putExtra("id", "101").putExtra("url", url).putExtra("focus", true).putExtra("big_label_id", "1")
				.putExtra("jump_more", "jump_more");
		DetailActivity detail = open(DetailActivity.class, in).get();
		// The wrapper holds the web view, and the article URL from the intent is the first thing
		// it loads.
		WebView web = ((SimpleWebViewWrapper) detail.findViewById(R.id.search_web)).getWebViewController().getWebView();
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertEquals("手机", ((TextView) detail.findViewById(R.id.title)).getText().toString());

		detail.findViewById(R.id.iv_recommend_favorite).performClick();
		assertTrue(until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast())));
		// Favourites are stored under the device id; the key only has to start with the article
		// URL.
		assertTrue(server.favourites(UrlConfig.getDeviceId()).keySet().stream().anyMatch(k -> k.startsWith(url)));

		// With the toggle event set to false, the more button opens the news list with focus
		// false.
		QEventBus.getEventBus().post(new ApplicationEvents.ToggleEvent(false));
		detail.findViewById(R.id.tv_more).performClick();
		Intent more = shadowOf(detail).getNextStartedActivity();
		assertEquals(NewsListActivity.class.getName(), more.getComponent().getClassName());
		assertEquals("101", more.getStringExtra("id"));
		assertFalse(more.getBooleanExtra("focus", true));

		// share: the page goes to the app's share service, which opens the share page
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent("com.qihoo.gaia.sharecore.ShareService").setPackage(app.getPackageName());
		// Registers the share service for binding, because Robolectric does not start a service on
		// bind.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ShareService.class),
				Robolectric.buildService(ShareService.class, bind).create().get().onBind(bind));
		detail.findViewById(R.id.iv_recommend_share).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShareActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// The share URL built for that channel carries the article URL, with its share source
		// parameter, URL-encoded.
		assertTrue(detail.getSearchViewHelper().getUrl("weixin")
				.contains(URLEncoder.encode(url + "?src=m_so_share_others", "UTF-8")));

		// scrolling down fades the bar out; its buttons then do nothing until it is back
		View bar = detail.findViewById(R.id.recommend_detail_bar_ll);
		// A true value event fades the bar out over the two seconds of looper time; while it is
		// hidden, close must not finish the screen.
		QEventBus.getEventBus().post(new ViewEvents.ValueEvent(true));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0f, bar.getAlpha(), 0f);
		detail.findViewById(R.id.iv_close).performClick();
		assertFalse(detail.isFinishing());
		// A false value brings the bar back, and close then finishes the screen.
		QEventBus.getEventBus().post(new ViewEvents.ValueEvent(false));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		detail.findViewById(R.id.iv_close).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void webPageBridgeAndSmsCode() throws Exception {
		SettingsActivity settings = open(SettingsActivity.class, null).get();
		settings.findViewById(R.id.setting_btn_feedback).performClick();
		WebViewActivity page = follow(settings, WebViewActivity.class);
		WebView web = ((SimpleWebViewWrapper) page.findViewById(R.id.search_web)).getWebViewController().getWebView();
		// The feedback page only has to load some http URL; its title bar carries the entry's
		// name.
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://"));
		assertEquals("我要反馈", ((TextView) page.findViewById(R.id.back)).getText().toString());

		// The page's script bridge is registered under this name; continueRead loads the given URL
		// in the same web view.
		Object novel = shadowOf(web).getJavascriptInterface("Androidnovel");
		((JsNovel) novel).continueRead("http://m.search.example/novel/1.html", "", "");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://m.search.example/novel/1.html", shadowOf(web).getLastLoadedUrl());

		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] {smsPdu("您的好搜验证码 4321，请勿泄露")}).putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:window.fillCodeText('4321')", shadowOf(web).getLastLoadedUrl());
	}

	/** A GSM SMS-DELIVER PDU in UCS-2 from the number 1069. */
	private static byte[] smsPdu(String text) {
		// The message text is encoded as UTF-16BE, two bytes for each character of this text.
		byte[] body = text.getBytes(java.nio.charset.StandardCharsets.UTF_16BE);
		// The last header byte holds the body length in bytes; a body longer than 255 bytes would
		// not fit in it.
		byte[] head = {0x00, 0x04, 0x04, (byte) 0x81, 0x01, (byte) 0x96, 0x00, 0x08,
				0x42, 0x10, 0x51, 0x21, 0x43, 0x00, 0x23, (byte) body.length};
		// copyOf makes the array long enough for header and body, and arraycopy then writes the
		// body after the header.
		byte[] pdu = java.util.Arrays.copyOf(head, head.length + body.length);
		System.arraycopy(body, 0, pdu, head.length, body.length);
		return pdu;
	}

	@Test
	public void appDetailsFromTheServer() throws Exception {
		App app = new App();
		app.id = 7;
		app.name = "示例应用";
		app.apkid = "com.example.demo";
		app.logo_url = "http://images.example/app/7.png";
		app.down_url = "http://m.search.example/files/2048.apk";
		// The app is passed whole as the app_bean extra; details such as version, date and author
		// come from the server.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), AppInfoActivity.class).putExtra("app_bean", app);
		AppInfoActivity info = open(AppInfoActivity.class, in).get();
		assertEquals("示例应用", ((TextView) info.findViewById(R.id.back)).getText().toString());
		TextView version = (TextView) info.findViewById(R.id.version);
		assertTrue(until(() -> version.getText().toString().endsWith("3.1.0")));
		assertEquals(info.getString(R.string.update_label) + "2024-04-20", ((TextView) info.findViewById(R.id.update)).getText().toString());
		assertEquals(info.getString(R.string.author_label) + "示例软件", ((TextView) info.findViewById(R.id.auther)).getText().toString());
		// two screenshots, each followed by a gap
		assertEquals(4, ((LinearLayout) info.findViewById(R.id.snap_layout)).getChildCount());

		// without its extra the screen stays empty instead of failing
		AppInfoActivity bare = open(AppInfoActivity.class, null).get();
		assertEquals("", ((TextView) bare.findViewById(R.id.version)).getText().toString());
	}

	@Test
	public void wallpaperIsSetAndPreviewed() throws Exception {
		String json = "{\"index\":\"1\",\"list\":[{\"title\":\"山\",\"url\":\"http://images.example/wall/1.jpg?w=64\"},"
				+ "{\"title\":\"海\",\"url\":\"http://images.example/wall/2.jpg?w=96\"}]}";
		Intent in = new Intent(RuntimeEnvironment.getApplication(), WallpaperDetailsActivity.class).putExtra("json", json);
		WallpaperDetailsActivity wall = open(WallpaperDetailsActivity.class, in).get();
		shadowOf(Looper.getMainLooper()).idle();
		// The index in the JSON is 1, so the screen opens on the second wallpaper and shows its
		// title.
		assertEquals("海", ((TextView) wall.findViewById(R.id.back)).getText().toString());

		wall.findViewById(R.id.wallpaper_details_setting_btn).performClick();
		assertTrue(until(() -> wall.getString(R.string.wallpaper_details_setting_success).equals(ShadowToast.getTextOfLatestToast())));
		// The wallpaper manager shadow records the bitmap set as the system wallpaper.
		Bitmap set = shadowOf(WallpaperManager.getInstance(wall)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertNotNull(set);

		// Download needs mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		wall.findViewById(R.id.wallpaper_details_delete_or_download_btn).performClick();
		Application app = RuntimeEnvironment.getApplication();
		// Started services are only queued under Robolectric, so every queued intent is drained
		// and the download service is created and run by hand.
		for (Intent svc; (svc = shadowOf(app).getNextStartedService()) != null; ) {
			if (DownloadService.class.getName().equals(svc.getComponent().getClassName())) {
				// Flags 0 and start id 1 are passed to onStartCommand, as for a first start.
				Robolectric.buildService(DownloadService.class, svc).create().startCommand(0, 1);
			}
		}
		assertTrue(until(() -> wall.getString(R.string.downloaded).equals(ShadowToast.getTextOfLatestToast())));

		wall.findViewById(R.id.wallpaper_details_preview_btn).performClick();
		ImageView big = (ImageView) wall.findViewById(R.id.big_image_view);
		// The preview loads the full picture into the big view and hides the gallery until the big
		// picture is tapped.
		assertTrue(until(() -> big.getDrawable() instanceof BitmapDrawable));
		assertEquals(View.GONE, wall.findViewById(R.id.gallery_view).getVisibility());
		// a tap on the big picture returns to the gallery
		big.performClick();
		assertEquals(View.VISIBLE, wall.findViewById(R.id.gallery_view).getVisibility());
	}

	@Test
	public void networkDiagnosisIsShownLive() throws Exception {
		NetworkDiagnoseActivity diag = open(NetworkDiagnoseActivity.class, null).get();
		TextView text = (TextView) diag.findViewById(R.id.diagnose_content);
		String client = AppInfo.getClientInfo(diag.getApplicationContext());
		// The diagnosis text fills in as the checks run and must include the app's client info.
		assertTrue(until(() -> text.getText().toString().contains(client)));
	}
}
