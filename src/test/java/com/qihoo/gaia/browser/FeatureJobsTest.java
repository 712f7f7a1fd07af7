/*
 * Exercises the browser's page features through a real tab. Each test opens a tab with openTab,
 * then makes the calls the WebView would make on the tab's WebViewClient or WebChromeClient,
 * reached through client and chrome. It then checks the tab, its WebView settings, the shadow
 * WebView's last loaded url or the activity's started intents. Feature state is read through
 * dispatchEvent, with a feature class and a method name, or through private fields reached by
 * reflection. Work the features post to the main looper only runs after idle() or idleFor, so
 * tests drain it before checking what it changes.
 */
package com.qihoo.gaia.browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.provider.Settings;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.R;
import com.qihoo.gaia._eventdefs.ApplicationEvents;
import com.qihoo.gaia._eventdefs.ViewEvents;
import com.qihoo.gaia.activity.BrowserActivity;
import com.qihoo.gaia.bean.HistorySearchBean;
import com.qihoo.gaia.browser.feature.Feature_ErrorPage.Feature_ErrorPage;
import com.qihoo.gaia.browser.feature.Feature_InnerSearch.Feature_InnerSearch;
import com.qihoo.gaia.browser.feature.Feature_Snapshot.Feature_Snapshot;
import com.qihoo.gaia.browser.foundation.CompositeWebChromeClient;
import com.qihoo.gaia.browser.feature.Feature_ProgressBar.WebViewProgress;
import com.qihoo.gaia.browser.foundation.WebViewEx;
import com.qihoo.gaia.browser.multitab.MultitabWebview;
import com.qihoo.gaia.browser.multitab.MultitabWebviewManager;
import com.qihoo.gaia.db.HistorySearchWordDBHelper;
import com.qihoo.gaia.db.SearchHistoryDBHelper;
import com.qihoo.gaia.view.searchview.SearchParams;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou._public.events.ui.TextSizeChangedEvent;
import com.qihoo.haosou.jump.SessionToken;
import com.qihoo.haosou.msearchpublic.endpoint.SearchConfig;
import com.qihoo.haosou.msearchpublic.util.PrefUtils;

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

/** Web page features, each through a tab as the browser opens it. */
@RunWith(RobolectricTestRunner.class)
public class FeatureJobsTest extends TabPageSupport {

	/**
	 * Returns the message text of the most recent dialog, asserting first that one exists and is
	 * still showing. A test that calls it twice reads the same dialog twice.
	 */
	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d != null && d.isShowing());
		return ((TextView) d.findViewById(R.id.textView_message)).getText().toString();
	}

	@Test
	public void networkErrorShowsErrorPage() throws Exception {
		MultitabWebview tab = openTab("http://www.example.com/a");
		WebViewEx web = tab.getWebView();
		client(tab).onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", "http://www.example.com/a");
		idle();
		// dispatchEvent returns the feature method's result as an Object, so it is compared with a
		// boxed Boolean.
		assertEquals(Boolean.TRUE, tab.dispatchEvent(Feature_ErrorPage.class, "isErrorPageVisible"));
		// The error page is loaded into the same WebView, so the shadow's last loaded url shows it
		// in place of the failed page.
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("mso_android_errorpage"));
		// Reloading the tab hides the error page at once, with no idle needed.
		tab.reload();
		assertEquals(Boolean.FALSE, tab.dispatchEvent(Feature_ErrorPage.class, "isErrorPageVisible"));
	}

	@Test
	public void downloadLinkAsksToDownload() throws Exception {
		MultitabWebview tab = openTab("http://www.example.com/list");
		shadowOf(tab.getWebView()).getDownloadListener().onDownloadStart("http://www.example.com/app.apk",
				"ua", "", "application/vnd.android.package-archive", 2048);
		idle();
		// The dialog text is also passed as the assertion message, so a failure shows what the
		// dialog said.
		assertTrue(dialogText(), dialogText().contains("app.apk"));
	}

	@Test
	public void imageBlockSettingStopsImages() throws Exception {
		// The preference is read when a page finishes, not when the tab opens. Flipping it and
		// replaying onPageFinished on the same tab therefore changes the settings both ways.
		PrefUtils.putBoolean("image_block_mode", true);
		MultitabWebview tab = openTab("http://www.example.com/pics");
		client(tab).onPageFinished(tab.getWebView(), "http://www.example.com/pics");
		assertTrue(tab.getWebView().getSettings().getBlockNetworkImage());
		assertFalse(tab.getWebView().getSettings().getLoadsImagesAutomatically());
		PrefUtils.putBoolean("image_block_mode", false);
		client(tab).onPageFinished(tab.getWebView(), "http://www.example.com/pics");
		assertFalse(tab.getWebView().getSettings().getBlockNetworkImage());
	}

	@Test
	public void pageTitleIsRecordedInHistory() throws Exception {
		MultitabWebview tab = openTab("http://www.example.com/news");
		chrome(tab).onReceivedTitle(tab.getWebView(), "Example news");
		SearchHistoryDBHelper db = new SearchHistoryDBHelper(activity);
		List<HistorySearchBean> list = db.getQueryVisitHistory();
		// The history row appears asynchronously, so the loop drains the looper and sleeps 50 ms
		// up to 100 times, about 5 s in all, until a row is read back.
		for (int i = 0; i < 100 && list.isEmpty(); i++) {
			idle();
			Thread.sleep(50);
			list = db.getQueryVisitHistory();
		}
		assertEquals("Example news", list.get(0).displayName);
		assertEquals("http://www.example.com/news", list.get(0).url);
		// A search result page (q and c in its url) also records its query as a search word.
		tab.loadUrl("http://m.so.com/s?q=rain%20today&c=1");
		chrome(tab).onReceivedTitle(tab.getWebView(), "rain today");
		HistorySearchWordDBHelper words = HistorySearchWordDBHelper.getInstance(activity);
		for (int i = 0; i < 100 && words.getQueryVisitHistory().isEmpty(); i++) {
			idle();
			Thread.sleep(50);
		}
		assertEquals("rain today", words.getQueryVisitHistory().get(0).searchWord);
	}

	@Test
	public void telLinkStartsItsActivity() throws Exception {
		MultitabWebview tab = openTab("http://www.example.com/contact");
		// A resolving activity is registered for exactly this intent. The client then hands the
		// tel link to it and returns true, meaning the tab does not load it.
		Intent dial = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:10086")).addCategory(Intent.CATEGORY_BROWSABLE);
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "com.android.dialer";
		ri.activityInfo.name = "com.android.dialer.Dial";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(dial, ri);
		assertTrue(client(tab).shouldOverrideUrlLoading(tab.getWebView(), "tel:10086"));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("tel:10086", started.getDataString());
		// A web link stays in the tab.
		assertFalse(client(tab).shouldOverrideUrlLoading(tab.getWebView(), "http://www.example.com/b"));
	}

	@Test
	public void progressBarRunsAndFinishes() throws Exception {
		MultitabWebview tab = openTab("http://www.example.com/slow");
		WebViewProgress bar = (WebViewProgress) tab.getWebViewUI().findViewById(R.id.progress_bar);
		client(tab).onPageStarted(tab.getWebView(), "http://www.example.com/slow", null);
		// 1.5 s of simulated time lets the progress animation advance to a value strictly between
		// 0 and 100.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertTrue(bar.getProgress() > 0 && bar.getProgress() < 100);
		client(tab).onPageFinished(tab.getWebView(), "http://www.example.com/slow");
		// After the finish, a further 500 ms lets the bar complete and be set INVISIBLE, not GONE.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.INVISIBLE, bar.getVisibility());
	}

	@Test
	public void locationPromptForPageOutsideTheList() throws Exception {
		MultitabWebview tab = openTab("http://www.example.com/map");
		final String[] granted = new String[1];
		GeolocationPermissions.Callback cb = new GeolocationPermissions.Callback() {
			@Override
			public void invoke(String origin, boolean allow, boolean retain) {
				granted[0] = origin + allow;
			}
		};
		// An origin on the listed search host is granted at once with no dialog, so the callback
		// records the origin followed by true.
		chrome(tab).onGeolocationPermissionsShowPrompt("https://m.so.com/", cb);
		assertEquals("https://m.so.com/true", granted[0]);
		granted[0] = null;
		// Any other origin shows a dialog whose message starts with that origin. The callback
		// stays uncalled until the ensure button is clicked.
		chrome(tab).onGeolocationPermissionsShowPrompt("http://www.example.com/", cb);
		idle();
		assertTrue(dialogText().startsWith("http://www.example.com/"));
		assertNull(granted[0]);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_ensure).performClick();
		assertEquals("http://www.example.com/true", granted[0]);
	}

	@Test
	public void textSizeSettingZoomsPages() throws Exception {
		MultitabWebview tab = openTab("http://www.example.com/text");
		// Text size step 4 sets a text zoom of 150 percent on the open tab once the event is
		// delivered.
		QEventBus.getEventBus().post(new TextSizeChangedEvent(4));
		idle();
		assertEquals(150, tab.getWebView().getSettings().getTextZoom());
	}

	@Test
	public void errorPageBridgeOpensNetworkSettings() throws Exception {
		MultitabWebview tab = openTab("http://www.example.com/down");
		WebViewEx web = tab.getWebView();
		client(tab).onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", "http://www.example.com/down");
		idle();
		// The error page script calls its bridge through prompt(); the shared JsInterface feature answers.
		JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
			@Override
			public void onJsResultComplete(JsResult r) {
			}
		});
		// The prompt message is the bridge prefix followed by JSON naming the object, the function
		// and its arguments. A return of true means the bridge consumed the prompt.
		assertTrue(chrome(tab).onJsPrompt(web, "http://www.example.com/down",
				"gaia_jsbridge:{\"obj\":\"mso_android_errorpage\",\"func\":\"networksetting\",\"args\":[]}", "", result));
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		// A prompt that is not a bridge call is left to the page.
		assertFalse(chrome(tab).onJsPrompt(web, "http://www.example.com/down", "name?", "", result));
	}

	@Test
	public void ticketMessageWithPageTokenShowsToast() throws Exception {
		MultitabWebview tab = openTab("http://www.example.com/train");
		// The message carries a marker, a token, then the tab id. A token of the right length but
		// all nines is ignored and shows no toast; the second message, with the session token,
		// shows it.
		chrome(tab).onConsoleMessage("$360ticket#get_ticket:" + "9".repeat(SessionToken.getToken().length()) + "$tab_id:3", 1, "");
		assertNull(ShadowToast.getLatestToast());
		chrome(tab).onConsoleMessage("$360ticket#get_ticket:" + SessionToken.getToken() + "$tab_id:3", 1, "");
		assertEquals(activity.getString(R.string.ticket_12306_availabe_toast), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void innerSearchShowsControlsForSeveralMatches() throws Exception {
		// After page start and finish on this jump url, the find controls stay hidden until a find
		// result arrives.
		String url = "http://m.so.com/jump?words=weather";
		MultitabWebview tab = openTab(url);
		client(tab).onPageStarted(tab.getWebView(), url, null);
		idle();
		client(tab).onPageFinished(tab.getWebView(), url);
		idle();
		View controls = tab.getWebViewUI().findViewById(R.id.inner_layout);
		assertEquals(View.GONE, controls.getVisibility());
		Object feature = null;
		// featureList is private to the tab, so the Feature_InnerSearch instance, and then its
		// find listener, are fetched by reflection.
		for (Object f : (List<?>) ReflectionHelpers.getField(tab, "featureList")) {
			if (f instanceof Feature_InnerSearch) feature = f;
		}
		WebView.FindListener finder = ReflectionHelpers.getField(feature, "mWebViewFindListener");
		// A result of three matches with done set makes the controls visible; the delete button
		// hides them again.
		finder.onFindResultReceived(0, 3, true);
		assertEquals(View.VISIBLE, controls.getVisibility());
		tab.getWebViewUI().findViewById(R.id.inner_delete).performClick();
		assertEquals(View.GONE, controls.getVisibility());
	}

	@Test
	public void fileInputOpensChooserAndReturnsTheChoice() throws Exception {
		MultitabWebview tab = openTab("http://www.example.com/upload");
		final Uri[] chosen = new Uri[1];
		((CompositeWebChromeClient) chrome(tab)).openFileChooser(new ValueCallback<Uri>() {
			@Override
			public void onReceiveValue(Uri value) {
				chosen[0] = value;
			}
		}, "image/*");
		// The chooser wraps the pick intent in EXTRA_INTENT, and the accept type given to
		// openFileChooser becomes the pick intent's MIME type.
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		// receiveResult delivers the result for the chooser's request. The Uri reaches the
		// callback only after the looper drains.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		idle();
		assertEquals(Uri.parse("content://media/1"), chosen[0]);
	}

	@Test
	public void snapshotIsTakenOnceUntilThePageChanges() throws Exception {
		MultitabWebview tab = openTab("http://www.example.com/deck");
		// isSnapshoted is false on a fresh tab. captureThumbnail with false, 60 and 80 returns
		// true and sets it, and a finished load of a different url clears it.
		assertEquals(Boolean.FALSE, tab.dispatchEvent(Feature_Snapshot.class, "isSnapshoted"));
		assertEquals(Boolean.TRUE, tab.dispatchEvent(Feature_Snapshot.class, "captureThumbnail", false, 60, 80));
		assertEquals(Boolean.TRUE, tab.dispatchEvent(Feature_Snapshot.class, "isSnapshoted"));
		client(tab).onPageFinished(tab.getWebView(), "http://www.example.com/deck2");
		assertEquals(Boolean.FALSE, tab.dispatchEvent(Feature_Snapshot.class, "isSnapshoted"));
	}

	@Test
	public void newWindowAndResultLinksOpenNewTabs() throws Exception {
		// The tab starts on a result page under SearchConfig.baseUrl. From there a plain link
		// opens in a new tab, which becomes the current one.
		MultitabWebview tab = openTab(SearchConfig.baseUrl + "/s?q=weather");
		// A result link without a target opens in a new tab.
		assertTrue(client(tab).shouldOverrideUrlLoading(tab.getWebView(), "http://www.example.com/result"));
		MultitabWebview second = MultitabWebviewManager.getInstance().getCurrentTab();
		assertNotSame(tab, second);
		assertEquals("http://www.example.com/result", shadowOf(second.getWebView()).getLastLoadedUrl());
		// window.open: the url the page gives the new window opens in a new tab too.
		Message msg = Message.obtain(new Handler(Looper.getMainLooper()));
		WebView.WebViewTransport transport = second.getWebView().new WebViewTransport();
		msg.obj = transport;
		assertTrue(chrome(second).onCreateWindow(second.getWebView(), false, true, msg));
		idle();
		WebView popup = transport.getWebView();
		// The popup's first onPageStarted supplies its url, which is then loaded in a third tab
		// rather than in the popup.
		shadowOf(popup).getWebViewClient().onPageStarted(popup, "http://www.example.com/popup", null);
		idle();
		MultitabWebview third = MultitabWebviewManager.getInstance().getCurrentTab();
		assertEquals(3, MultitabWebviewManager.getInstance().getTabs().size());
		assertEquals("http://www.example.com/popup", shadowOf(third.getWebView()).getLastLoadedUrl());
	}
}
