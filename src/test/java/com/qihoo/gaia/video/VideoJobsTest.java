/*
 * Robolectric tests that open a page in BrowserActivity, take the JavaScript bridge objects
 * registered on its web view, and call them the way page script would. Each test then checks what
 * follows: the player view's visibility, the requested orientation, dialogs, the music stream, and
 * the shadowed native player. Every test begins with openVideoPage, which fixes the network type
 * and whether the plugin file exists before the activity is built, and which sets the controller,
 * activity and tab fields that the helpers and tearDown read. Posted work runs only when idle()
 * advances the main looper. The loops that add Thread.sleep give background threads real time as
 * well. showSurface has to run before a test can reach the QMediaPlayer.
 */
package com.qihoo.gaia.video;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.R;
import com.qihoo.gaia._eventdefs.ApplicationEvents;
import com.qihoo.gaia._eventdefs.ViewEvents;
import com.qihoo.gaia.activity.BrowserActivity;
import com.qihoo.gaia.browser.multitab.MultitabWebview;
import com.qihoo.gaia.browser.multitab.MultitabWebviewManager;
import com.qihoo.gaia.view.dialog.ProgressDialog;
import com.qihoo.gaia.view.searchview.SearchParams;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.qplayer.QMediaPlayer;
import com.qihoo.smart.mediaplayer.view.QihooVideoView;
import com.qihoo.smart.videoplayer.PlayerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubs.qplayer.ShadowQMediaPlayer;
import stubs.server.StubServer;

/** The smart video flow: a page's video handed to the player through the page bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.qihoo.qplayer", shadows = ShadowQMediaPlayer.class)
public class VideoJobsTest {

	/**
	 * Clip URL written into every play source and then looked for in the native player's source
	 * string.
	 */
	private static final String VIDEO = "http://video.example/clip.mp4";
	/**
	 * Set by openVideoPage; tearDown uses it to pause, stop and destroy the activity.
	 */
	private ActivityController<BrowserActivity> controller;
	private Activity activity;
	private MultitabWebview tab;

	/** Starts the browser on a video page; wifi or a mobile network; the player plugin installed or not. */
	private JsSmartVideoWebView openVideoPage(boolean wifi, boolean pluginInstalled) throws Exception {
		// Set before the activity is built, so anything that reads the active network afterwards
		// sees this type; offWifiTheConfirmDialogComesFirst depends on TYPE_MOBILE here.
		ConnectivityManager cm = (ConnectivityManager) QihooApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// An empty libqplayer.so in files/videoplugin stands for an installed plugin. With false
		// no file is written, and the two download tests expect a download to be tried.
		if (pluginInstalled) {
			File dir = new File(QihooApplication.getInstance().getFilesDir(), "videoplugin");
			dir.mkdirs();
			new FileOutputStream(new File(dir, "libqplayer.so")).close();
		}
		controller = Robolectric.buildActivity(BrowserActivity.class).setup();
		activity = controller.get();
		// Waits for the sticky StartTestEvent for at most 100 rounds, each 100 ms of looper time
		// plus 50 ms of real sleep. If the event never appears, the loop simply ends and setup
		// goes on.
		for (int i = 0; i < 100 && QEventBus.getEventBus().getStickyEvent(QihooApplication.StartTestEvent.class) == null; i++) {
			idle(100);
			Thread.sleep(50);
		}
		QEventBus.getEventBus().post(new ApplicationEvents.BookmarkEvent());
		// Opens the show page in a new tab; the 600 ms idle after it lets the tab become current
		// before getCurrentTab reads it.
		QEventBus.getEventBus().postSticky(new ViewEvents.SearchQueryEvent("http://www.example.com/show", SearchParams.TabMode.newTab));
		idle(600);
		tab = MultitabWebviewManager.getInstance().getCurrentTab();
		// The cast throws if something other than a JsSmartVideoWebView is registered under
		// "__qihoo_smart_video".
		return (JsSmartVideoWebView) shadowOf(tab.getWebView()).getJavascriptInterface("__qihoo_smart_video");
	}

	/**
	 * Advances the main looper's clock by ms and runs whatever falls due; no real time passes.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * autoStart is written into "crack", and every test passes true. For example, playSource(true)
	 * yields a title "Clip", "crack":true, a duration of 1000 and one url entry holding VIDEO.
	 */
	private static String playSource(boolean autoStart) {
		return "{\"data\":{\"title\":\"Clip\",\"crack\":" + autoStart + ",\"ad\":false,\"seekable\":true,\"check_3g\":true,"
				+ "\"stream_video_duration\":1000,\"urls\":[{\"videourl\":\"" + VIDEO + "\"}]}}";
	}

	private PlayerView player() {
		// findViewById gives null when no view has this id, and the visibility assertions would
		// then throw NullPointerException instead of failing.
		return (PlayerView) activity.findViewById(R.id.akbm_fullscreen_layout_stub);
	}

	/** The system creates the player's surface once the view is shown. */
	private QMediaPlayer showSurface() {
		// Robolectric creates no real surface, so each callback on the fake holder gets
		// surfaceCreated by hand.
		QihooVideoView surface = (QihooVideoView) activity.findViewById(R.id.surface_view);
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(surface.getHolder());
		}
		// Reads the view's private field "player" by reflection; renaming that field breaks every
		// test that calls this.
		return ReflectionHelpers.getField(surface, "player");
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		// Deleting the library lets a later test that passes pluginInstalled false start without
		// one. The folder itself stays.
		idle(100);
		new File(new File(QihooApplication.getInstance().getFilesDir(), "videoplugin"), "libqplayer.so").delete();
	}

	@Test
	public void playSourceStartsPlaybackInPlayerView() throws Exception {
		// Wifi with the plugin present: the player must show, turn landscape, and play VIDEO with
		// the title "Clip".
		openVideoPage(true, true).play_source(playSource(true));
		idle(200);
		assertEquals(View.VISIBLE, player().getVisibility());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		QMediaPlayer mp = showSurface();
		ShadowQMediaPlayer nativeSide = Shadow.extract(mp);
		assertTrue(nativeSide.getSource(), nativeSide.getSource().contains(VIDEO));
		idle(100);
		assertTrue(mp.isPlaying());
		assertEquals("Clip", ((TextView) activity.findViewById(R.id.mediacontroller_file_name)).getText().toString());
	}

	@Test
	public void completionReturnsThePage() throws Exception {
		openVideoPage(true, true).play_source(playSource(true));
		idle(200);
		showSurface();
		// Idles past the shadow's whole clip length, so completion has fired before the assertions
		// run.
		idle(ShadowQMediaPlayer.DURATION_MS + 200);
		assertNotEquals(View.VISIBLE, player().getVisibility());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		// On completion the page receives PlayerView.QUIT_SCRIPT as a javascript: URL.
		assertEquals("javascript:" + PlayerView.QUIT_SCRIPT, shadowOf(tab.getWebView()).getLastLoadedUrl());
	}

	@Test
	public void offWifiTheConfirmDialogComesFirst() throws Exception {
		// On a mobile network, play_source must raise the confirm dialog and keep the player
		// hidden until the ensure button is clicked.
		openVideoPage(false, true).play_source(playSource(true));
		idle(200);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.video_is_continue_play_not_in_wifi),
				((TextView) d.findViewById(R.id.textView_message)).getText().toString());
		assertNotEquals(View.VISIBLE, player().getVisibility());
		d.findViewById(R.id.button_ensure).performClick();
		idle(200);
		assertEquals(View.VISIBLE, player().getVisibility());
	}

	@Test
	public void failedPluginDownloadShowsFailView() throws Exception {
		openVideoPage(true, false).play_source(playSource(true));
		idle(200);
		View fail = activity.findViewById(R.id.network_fail_view);
		// Polls for up to 100 rounds, because the download attempt runs off the main looper.
		for (int i = 0; i < 100 && fail.getVisibility() != View.VISIBLE; i++) {
			idle(100);
			Thread.sleep(50);
		}
		assertEquals(View.VISIBLE, fail.getVisibility());
		assertEquals("下载视频插件失败!", ((TextView) activity.findViewById(R.id.loading_percent)).getText().toString());
	}

	@Test
	public void downloadedPluginThatCannotLoadShowsLoadFailure() throws Exception {
		// Port 80 matches the plugin URL the app requests. The finally block stops the server even
		// when an assertion fails.
		StubServer server = StubServer.start(80, 8090);
		try {
			openVideoPage(true, false).play_source(playSource(true));
			idle(200);
			TextView status = (TextView) activity.findViewById(R.id.loading_percent);
			for (int i = 0; i < 100 && !"加载视频插件失败!".equals(status.getText().toString()); i++) {
				idle(100);
				Thread.sleep(50);
			}
			assertEquals("加载视频插件失败!", status.getText().toString());
		} finally {
			server.stop();
		}
		// The server's zip was downloaded and unzipped into the plugin folder; its library cannot load.
		assertTrue(new File(new File(QihooApplication.getInstance().getFilesDir(), "videoplugin"), "libqplayer.so").length() > 0);
		assertNotEquals(View.VISIBLE, activity.findViewById(R.id.network_fail_view).getVisibility());
	}

	@Test
	public void pausingTheBrowserPausesThePlayer() throws Exception {
		openVideoPage(true, true).play_source(playSource(true));
		idle(200);
		QMediaPlayer mp = showSurface();
		idle(100);
		// Pause must stop playback and return to portrait; resume must restart it in landscape.
		controller.pause();
		idle(100);
		assertFalse(mp.isPlaying());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		controller.resume();
		idle(100);
		assertTrue(mp.isPlaying());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
	}

	@Test
	public void backLeavesFullscreenAndPausesThePlayer() throws Exception {
		openVideoPage(true, true).play_source(playSource(true));
		idle(200);
		QMediaPlayer mp = showSurface();
		idle(100);
		assertTrue(mp.isPlaying());
		activity.onBackPressed();
		idle(100);
		assertNotEquals(View.VISIBLE, player().getVisibility());
		assertFalse(mp.isPlaying());
	}

	@Test
	public void aMutedRequestMutesTheSoundUntilThePlayerIsLeft() throws Exception {
		// The same source with "ad" set to true; the music stream stays muted only until back
		// leaves the player.
		openVideoPage(true, true).play_source(playSource(true).replace("\"ad\":false", "\"ad\":true"));
		idle(200);
		showSurface();
		idle(100);
		AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		assertTrue(am.isStreamMute(AudioManager.STREAM_MUSIC));
		activity.onBackPressed();
		idle(100);
		assertFalse(am.isStreamMute(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void volumeKeysSetThePlayerVolume() throws Exception {
		openVideoPage(true, true).play_source(playSource(true));
		idle(200);
		AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Starts from 5, so one key press each way is expected to give 4 and then 5 again.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		idle(100);
		assertEquals(4, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.gesture_volumn_state).getVisibility());
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		idle(100);
		assertEquals(5, am.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void pagePlayButtonShowsLoadingThenPlays() throws Exception {
		openVideoPage(true, true);
		JsVideo bridge = (JsVideo) shadowOf(tab.getWebView()).getJavascriptInterface(JsVideo.JS_OBJ_NAME);
		// The page's own play button path: JsVideo.playVideo instead of play_source.
		bridge.playVideo(VIDEO, "Clip");
		idle(10);
		// Shown at once; resolving the clip may already have hidden it again.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof ProgressDialog);
		// Polls in 50 ms steps; the progress dialog must be closed by the time the player is
		// visible.
		for (int i = 0; i < 100 && player().getVisibility() != View.VISIBLE; i++) {
			idle(50);
			Thread.sleep(50);
		}
		assertEquals(View.VISIBLE, player().getVisibility());
		assertFalse(loading.isShowing());
		ShadowQMediaPlayer nativeSide = Shadow.extract(showSurface());
		assertTrue(nativeSide.getSource().contains(VIDEO));
	}

	@Test
	public void pageScriptFetchesUrlsThroughTheBridge() throws Exception {
		StubServer server = StubServer.start(80, 8090);
		try {
			JsSmartVideoWebView bridge = openVideoPage(true, false);
			// The server answers /files/3.txt with 3 bytes, so the fetched text is 3 characters
			// long.
			assertEquals(3, bridge.fetchUrl("http://m.search.example/files/3.txt").length());
		} finally {
			server.stop();
		}
		// With the server stopped, a new bridge on the same web view returns the empty string for
		// the failed fetch.
		assertEquals("", new JsSmartVideoWebView(tab.getWebView()).fetchUrl("http://m.search.example/files/3.txt"));
	}
}
