/*
 * Tests the page-sharing flow end to end under Robolectric with a local stub server. sharePage
 * registers the share service so binding reaches it, builds the browser, waits for its start-up
 * event and posts a search to open a tab. It then loads a fixed page into the tab's WebView, taps
 * share, builds ShareActivity from the recorded start intent, and returns the dialog it shows.
 * Each test taps one channel and checks the intent, clipboard text or web page it produces, with
 * choose polling for the activity a channel starts once the short-URL request has answered.
 * Teardown destroys the browser, if one was built, before stopping the server.
 */
package com.qihoo.gaia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.qihoo.gaia._eventdefs.ApplicationEvents;
import com.qihoo.gaia._eventdefs.ViewEvents;
import com.qihoo.gaia.activity.BrowserActivity;
import com.qihoo.gaia.browser.multitab.MultitabWebviewManager;
import com.qihoo.gaia.view.searchview.SearchParams;
import com.qihoo.gaia.view.searchview.SearchType;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.res.R;
import com.qihoo.haosou.sharecore.QQWebShareActivity;
import com.qihoo.haosou.sharecore.ShareActivity;
import com.qihoo.haosou.sharecore.ShareDialog;
import com.qihoo.haosou.sharecore.ShareService;
import com.tencent.mm.sdk.openapi.SendMessageToWX;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubs.server.StubServer;
import com.qihoo.haosou.sharecore.ShareManager;
import org.robolectric.shadows.ShadowToast;

/** Sharing a page: the share service, its dialog and channels, the short URL. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {
	/**
	 * Tests expect this string both as the shared link and as the page title, because the WebView
	 * here reports its last load as both.
	 */
	private static final String PAGE = "http://tansuo.acme.example/article/7";
	private StubServer server;
	private Application app;
	private ActivityController<BrowserActivity> browser;
	/**
	 * Set by sharePage so the cancel test can check that the activity finishes.
	 */
	private ShareActivity shareActivity;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(80, 8090);
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		try {
			// browser is null when a test fails before sharePage builds it, and the finally still
			// stops the server.
			if (browser != null) browser.pause().stop().destroy();
			idle();
		} finally {
			server.stop();
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The user opens a page from a search and taps share in the page bar. The system resolves the
	 * helper's bind intent to the share service the manifest declares, and binds it.
	 */
	private ShareDialog sharePage() throws Exception {
		// The bind action is limited to this package, and resolveService checks that the manifest
		// maps it to ShareService.
		Intent bind = new Intent("com.qihoo.gaia.sharecore.ShareService").setPackage(app.getPackageName());
		assertEquals(ShareService.class.getName(), app.getPackageManager().resolveService(bind, 0).serviceInfo.name);
		ShareService service = Robolectric.buildService(ShareService.class, bind).create().get();
		// Registers this instance's binder so that a later bindService for ShareService connects
		// to it without a real service start.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ShareService.class), service.onBind(bind));

		browser = Robolectric.buildActivity(BrowserActivity.class, new Intent(app, BrowserActivity.class)).setup();
		// Polls up to 300 times, 20 ms simulated and 10 ms real each, until the sticky start event
		// is posted, then lets another 600 simulated ms pass for the remaining start-up work.
		for (int i = 0; i < 300 && QEventBus.getEventBus().getStickyEvent(QihooApplication.StartTestEvent.class) == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// The bookmark event and a sticky search for the word cat in a new tab make a current tab
		// exist; being sticky, the search reaches a subscriber that registers late.
		QEventBus.getEventBus().post(new ApplicationEvents.BookmarkEvent());
		QEventBus.getEventBus().postSticky(new ViewEvents.SearchInputEvent("cat", "gaia_app_result_input",
				SearchType.WebPage.ordinal(), SearchParams.TabMode.newTab, SearchParams.OpenMode.home, System.currentTimeMillis(), true, ""));
		idle();
		WebView web = MultitabWebviewManager.getInstance().getCurrentTab().getWebView();
		web.loadUrl(PAGE);
		// The client callbacks are called by hand, since the shadow WebView does not fire them on
		// loadUrl.
		shadowOf(web).getWebViewClient().onPageStarted(web, PAGE, null);
		shadowOf(web).getWebViewClient().onPageFinished(web, PAGE);
		// A few frames pass while the user reads the page. Robolectric's WebView takes no frame
		// (its provider ignores setFrame); on a device it fills its parent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View frame = (View) web.getParent();
		// Giving the WebView its parent's size makes the page screenshot non-empty; the thumbnail
		// test expects a width of 320.
		web.setRight(frame.getWidth());
		web.setBottom(frame.getHeight());
		// The stand-in WebView reports its last load as the page's url and title; the browser's
		// own scripts were loaded after the page, so the page is loaded once more.
		web.loadUrl(PAGE);
		// The share button sits in the result page's detail bar.
		View share = browser.get().findViewById(R.id.search_result_detail_bar).findViewById(R.id.iv_share);
		share.performClick();
		idle();
		Intent open = null;
		// Other activity starts may be recorded first, so up to 50 recorded intents are skipped
		// until one targets ShareActivity.
		for (int i = 0; i < 50 && open == null; i++) {
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && ShareActivity.class.getName().equals(next.getComponent().getClassName())) open = next;
			idle();
		}
		assertNotNull(open);
		shareActivity = Robolectric.buildActivity(ShareActivity.class, open).setup().get();
		// ShareActivity shows its dialog during setup; the cast fails if the latest dialog is of
		// another type.
		return (ShareDialog) ShadowDialog.getLatestDialog();
	}

	/** Taps a channel, waits for the short URL round trip, and returns the intent the channel starts. */
	private Intent choose(ShareDialog dialog, int item) throws Exception {
		dialog.findViewById(item).performClick();
		// Up to 100 rounds of idle plus a 50 ms real sleep, about five seconds; on timeout it
		// returns null and the caller's next check fails.
		for (int i = 0; i < 100; i++) {
			idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) return next;
			Thread.sleep(50);
		}
		return null;
	}

	private static String shortUrlParam() throws Exception {
		// The short-URL prefix URL-encoded, as it appears inside another URL's query parameter.
		return java.net.URLEncoder.encode("http://short.search.example/", "utf-8");
	}

	@Test
	public void sharingAPageOpensTheDialogAndSmsCarriesTitleAndShortUrl() throws Exception {
		ShareDialog dialog = sharePage();
		assertTrue(dialog.isShowing());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.share_item_msg).getVisibility());
		Intent sms = choose(dialog, R.id.share_item_msg);
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		String body = sms.getStringExtra("sms_body");
		// title (the page's) and text cut to fit one SMS, then the short URL
		assertTrue(body, body.matches("http://tansuo\\.acme\\.example/ar\\.\\.\\.,http://short\\.search\\.example/\\w+ "));
		// The message is exactly 70 characters: the title cut and ended with "...", a comma, the
		// short URL and a trailing space, so how much of the title is kept depends on the short
		// code's length.
		assertEquals(70, body.length());
	}

	@Test
	public void copyLinkPutsThePageUrlOnTheClipboard() throws Exception {
		ShareDialog dialog = sharePage();
		dialog.findViewById(R.id.share_item_cope_link).performClick();
		idle();
		ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		String copied = cm.getPrimaryClip().getItemAt(0).getText().toString();
		// The copied text holds the page URL with the share src tag appended, URL-encoded as the
		// link parameter.
		assertTrue(copied, copied.contains("link=" + java.net.URLEncoder.encode(PAGE + "?src=m_so_share_others", "utf-8")));
	}

	@Test
	public void weixinShareHandsTheClientTheRequest() throws Exception {
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// Installing a package with the client's name makes the client count as present, so the
		// channel sends its request to that package.
		shadowOf(app.getPackageManager()).installPackage(wechat);
		ShareDialog dialog = sharePage();
		Intent sent = choose(dialog, R.id.share_item_weixin_timeline);
		assertEquals("com.tencent.mm", sent.getPackage());
		// The scene extra must equal the SDK's timeline scene constant.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT).matches(".* http://short\\.search\\.example/\\w+"));
	}

	@Test
	public void qqWithoutTheClientOpensTheWebSharePageWithTheShortUrl() throws Exception {
		// No client package is installed here, so the channel opens the in-app web share page
		// instead.
		ShareDialog dialog = sharePage();
		Intent web = choose(dialog, R.id.share_item_qq);
		assertEquals(QQWebShareActivity.class.getName(), web.getComponent().getClassName());
		String link = web.getStringExtra("share_url");
		assertTrue(link, link.contains(java.net.URLEncoder.encode("http://short.search.example/", "utf-8")));
	}

	@Test
	public void moreOffersTheConfiguredAppsInAChooser() throws Exception {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "com.android.email";
		mail.activityInfo.name = "com.android.email.activity.ComposeActivity";
		// Registers one app that answers text/plain ACTION_SEND; the chooser's target intent must
		// be aimed at that package and carry the share src tag.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, mail);
		ShareDialog dialog = sharePage();
		Intent chooser = choose(dialog, R.id.share_item_more);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.android.email", target.getPackage());
		assertTrue(target.getStringExtra(Intent.EXTRA_TEXT), target.getStringExtra(Intent.EXTRA_TEXT).contains("m_so_share_others"));
	}

	@Test
	public void weiboShareSendsTitleTextAndShortUrlWithinTheLimit() throws Exception {
		PackageInfo weibo = new PackageInfo();
		weibo.packageName = "com.sina.weibo";
		shadowOf(app.getPackageManager()).installPackage(weibo);
		ShareDialog dialog = sharePage();
		Intent sent = choose(dialog, R.id.share_item_weibo);
		assertEquals("com.sina.weibo", sent.getPackage());
		String text = sent.getStringExtra(Intent.EXTRA_TEXT);
		// The text is the title between hashes, then body text, then the short URL and a space,
		// and it stays within 140 characters.
		assertTrue(text, text.matches("#" + java.util.regex.Pattern.quote(PAGE) + "#.* http://short\\.search\\.example/\\w+ "));
		assertTrue(text, text.length() <= 140);
	}

	@Test
	public void doubanOpensDoubansSharePageWithTitleAndShortUrl() throws Exception {
		ShareDialog dialog = sharePage();
		dialog.findViewById(R.id.share_item_douban).performClick();
		// This channel opens another dialog rather than an activity, so the wait is for the latest
		// dialog to change.
		for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == dialog; i++) {
			idle();
			Thread.sleep(50);
		}
		android.app.Dialog douban = ShadowDialog.getLatestDialog();
		assertTrue(douban.isShowing());
		String url = shadowOf((WebView) douban.findViewById(R.id.s_auth_webview)).getLastLoadedUrl();
		// The dialog's WebView loads the share page with the short URL as href and the page title
		// as name.
		assertTrue(url, url.startsWith("https://www.douban.com/share/service?href=" + shortUrlParam()));
		assertTrue(url, url.contains("&name=" + java.net.URLEncoder.encode(PAGE, "utf-8")));
	}

	@Test
	public void qzoneWithoutTheClientOpensQzonesWebSharePage() throws Exception {
		ShareDialog dialog = sharePage();
		Intent web = choose(dialog, R.id.share_item_qzone);
		assertEquals(QQWebShareActivity.class.getName(), web.getComponent().getClassName());
		String link = web.getStringExtra("share_url");
		// The web share URL carries the short URL first and the configured share logo as the
		// picture parameter.
		assertTrue(link, link.startsWith("https://sns.qzone.qq.com/cgi-bin/qzshare/cgi_qzshare_onekey?url=" + shortUrlParam()));
		assertTrue(link, link.contains("&pics=" + java.net.URLEncoder.encode("http://img.search.example/share_logo.png", "utf-8")));
	}

	@Test
	public void cancelClosesTheDialogAndEndsTheShare() throws Exception {
		ShareDialog dialog = sharePage();
		dialog.findViewById(R.id.share_cancel_btn).performClick();
		idle();
		assertFalse(dialog.isShowing());
		// Cancel dismisses the dialog, finishes the share activity, shows the cancel toast and
		// clears the manager's share data.
		assertTrue(shareActivity.isFinishing());
		assertEquals(app.getString(R.string.share_canceled), ShadowToast.getTextOfLatestToast());
		assertNull(ShareManager.getInstance().getShareData());
	}

	@Test
	public void weiboGetsAScreenshotOfThePageAsThumbnail() throws Exception {
		sharePage();
		WebView web = MultitabWebviewManager.getInstance().getCurrentTab().getWebView();
		android.graphics.Bitmap thumb = ShareManager.getInstance().getShareData().getWeiboImage("weibo");
		assertNotNull(thumb);
		// The width is 320 because sharePage sized the WebView to its parent, and the screenshot
		// takes the WebView's own size.
		assertEquals(320, web.getWidth());
		assertEquals(web.getWidth(), thumb.getWidth());
		assertEquals(web.getHeight(), thumb.getHeight());
		// The thumbnail for this channel is a separate bitmap object from the one the other
		// channel gets.
		assertTrue(thumb != ShareManager.getInstance().getShareData().getBitmap("weixinfriends"));
	}
}
