/*
 * Drives a native PlayerView for videos requested from web pages, switching the activity into and
 * out of landscape fullscreen around it. Page-options and download-task events fill the shared
 * playback fields, then playVideoInternal posts work that finds and sets up the player once and
 * makes it visible. Loading happens in onFinish, which reads those same fields. Other bus events
 * pause or resume the player, adjust its volume, stop SmartVideoManager loading, or block playback
 * while the fragment is hidden. Leaving fullscreen hides the player, restores portrait and window
 * flags, and runs a quit script in the current page.
 */
package com.qihoo.gaia.browser.multitab.ui.searchvideo;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.qihoo.gaia.R;
import com.qihoo.gaia._eventdefs.ViewEvents;
import com.qihoo.gaia.activity.BrowserActivity;
import com.qihoo.gaia.browser.feature.Feature_JsInject.JsInjectManager;
import com.qihoo.gaia.browser.foundation.WebViewController;
import com.qihoo.gaia.browser.multitab.MultitabWebviewManager;
import com.qihoo.gaia.browser.multitab.ui.BrowserFragment;
import com.qihoo.gaia.video.PlayStats;
import com.qihoo.gaia.video.SmartVideoManager;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.smart.common.util.PluginUtils;
import com.qihoo.smart.videoplayer.PlayerView;

import java.util.ArrayList;

public class SearchVideoController implements PlayerView.PlaybackCallback {

    private BrowserFragment  fragment;
    private View             containerView;

    /**
     * Null until the first playVideoInternal finds it in the container; afterwards its visibility
     * is the test every handler uses to decide whether a video is showing.
     */
    private PlayerView       playerView        = null;
    /**
     * These fields are written by the two request handlers and read later by onFinish in a posted
     * task, so a newer request overwrites an older one that has not loaded yet.
     */
    private String           videoUrl          = "";
    private ArrayList<String> urls              = null;
    private ArrayList<Integer> playlistIndexes  = null;
    private String           title             = "";
    private boolean          autoStart         = false;
    private boolean          muted             = false;
    /**
     * These starting values are also what DownloadTaskEvent restores, apart from isLive, which it
     * sets to true.
     */
    private int              startPosition     = 1000;
    private boolean          showControls      = true;
    private boolean          isLive            = false;
    /**
     * Mirrors the last ZoomEvent value; while true, playVideoInternal neither posts nor shows
     * anything.
     */
    private boolean          fragmentHidden    = false;

    public SearchVideoController(BrowserFragment fragment, View navContainerView) {
        this.fragment = fragment;
        this.containerView = navContainerView;
    }

    /**
     * Registers on the default bus and on the buses keyed by the BrowserActivity and
     * BrowserFragment class names; stop removes all three.
     */
    public void start() {
        QEventBus.getEventBus().register(this);
        QEventBus.getEventBus(BrowserActivity.class.getName()).register(this);
        QEventBus.getEventBus(BrowserFragment.class.getName()).register(this);
    }

    public void stop() {
        QEventBus.getEventBus().unregister(this);
        QEventBus.getEventBus(BrowserActivity.class.getName()).unregister(this);
        QEventBus.getEventBus(BrowserFragment.class.getName()).unregister(this);
    }

    public void onEventMainThread(ViewEvents.PageOptionsEvent event) {
        // With an empty URL the quit script runs in the current page and nothing is played.
        if (TextUtils.isEmpty(event.url)) {
            runScript(PlayerView.QUIT_SCRIPT);
        } else {
            // Event fields are copied as they stand: title into videoUrl, the URL as a one-item
            // list, referrer as title, and incognito into both autoStart and isLive; playlist
            // indexes are cleared.
            videoUrl = event.title;
            urls = new ArrayList<String>();
            urls.add(event.url);
            playlistIndexes = null;
            title = event.referrer;
            autoStart = event.incognito;
            muted = event.fromExternal;
            startPosition = event.timeout;
            showControls = event.enabled;
            isLive = event.incognito;

            PlayStats.record(event.url, true, false, "__INJECT__",
                    PlayStats.DisplayMode.LOAD_PAGE);

            playVideoInternal();
        }
    }

    /**
     * Takes the URL list and playlist indexes from the event, always plays as live, and restores
     * the defaults for the other settings.
     */
    public void onEventMainThread(ViewEvents.DownloadTaskEvent event) {
        videoUrl = event.name;
        urls = event.tags;
        playlistIndexes = event.ids;
        title = event.path;
        autoStart = false;
        muted = false;
        startPosition = 1000;
        showControls = true;
        isLive = true;

        playVideoInternal();
    }

    public void onEventMainThread(ViewEvents.FullscreenChangeEvent event){
        final boolean fullscreen = event.value;
        // The volume change runs after the current event and is skipped when the player is missing
        // or hidden.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (playerView != null && playerView.getVisibility() == View.VISIBLE) {
                    playerView.adjustVolume(fullscreen);
                }
            }
        });
    }

    /**
     * Any page load stops a video SmartVideoManager is still loading; exceptions from the check
     * are ignored.
     */
    public void onEventMainThread(ViewEvents.PageLoadEvent event){
        try {
            if (SmartVideoManager.getInstance().isLoading()) {
                SmartVideoManager.getInstance().stopPlay();
            }
        } catch (Exception allExp) {
        }
    }

    public void onEventMainThread(ViewEvents.ZoomEvent event){
        LogUtil2.debug("onEventMainThread: SearchBrowserEvents.SwitchFragment");
        // The same value also sets SmartVideoManager.disabled, so both block playback together.
        fragmentHidden = event.value;
        SmartVideoManager.getInstance().disabled = fragmentHidden;
    }

    public void onEventMainThread(ViewEvents.PlaybackEvent event) {
        // Pause pauses the visible player and returns to portrait; any other action resumes it and
        // returns to landscape. Both run in a posted task and only while the fragment still has an
        // activity.
        if (event.action == ViewEvents.PlaybackEvent.PlaybackAction.PAUSE) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (fragment != null && fragment.getActivity() != null) {
                        if (playerView != null && playerView.getVisibility() == View.VISIBLE) {
                            LogUtil2.debug("SearchBrowserEvents.onVideoPlayAppStateChanged: Pause OK");
                            playerView.pause();
                            fragment.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        } else {
                            LogUtil2.debug("SearchBrowserEvents.onVideoPlayAppStateChanged: Pause FAIL");
                        }
                    }
                }
            });
        } else {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (fragment != null && fragment.getActivity() != null
                            && playerView != null && playerView.getVisibility() == View.VISIBLE) {
                        LogUtil2.debug("SearchBrowserEvents.onVideoPlayAppStateChanged: Not Pause OK");
                        playerView.resume();
                        fragment.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        LogUtil2.debug("SearchBrowserEvents.onVideoPlayAppStateChanged: Not Pause FAIL");
                    }
                }
            });
        }
    }

    /**
     * Returns true when a visible player was taken out of fullscreen, false when no player was
     * showing.
     */
    public boolean exitFullscreenVideo() {
        if (playerView != null && playerView.getVisibility() == View.VISIBLE) {
            exitFullscreen(fragment.getActivity());
            return true;
        }
        return false;
    }

    private void playVideoInternal() {
        LogUtil2.debug("searchBrowserView -> videoPlayInternal");
        new Handler().post(new Runnable() {
            @Override public void run() {

                if (!fragmentHidden) {
                    // ZoomChangeEvent(true) goes out on the default bus before the orientation and
                    // window flags change.
                    QEventBus.getEventBus().post(new ViewEvents.ZoomChangeEvent(true));

                    Activity activity = fragment.getActivity();
                    // screen orientation
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                    // flags
                    setFullscreenFlags(activity, true);
                    // view
                    if (playerView == null && containerView != null) {
                        // On the first call the player is looked up and set up with this
                        // controller as its callback, receiving the display height before the
                        // width; nothing is loaded here. On later calls onFinish loads at once
                        // when PluginUtils reports ready.
                        playerView = (PlayerView) containerView
                                .findViewById(R.id.akbm_fullscreen_layout_stub);

                        WindowManager wm = (WindowManager) fragment.getActivity().getSystemService(Activity.WINDOW_SERVICE);
                        int screenWidth = wm.getDefaultDisplay().getWidth();
                        int screenHeight = wm.getDefaultDisplay().getHeight();
                        playerView.setup(fragment.getActivity(), screenHeight, screenWidth, SearchVideoController.this);
                    } else if (PluginUtils.isReady(fragment.getActivity(), "")) {
                        onFinish();
                    }

                    playerView.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    @Override
    public void onFinish() {
        // Loads the latest request fields into the player and resets its controls in a posted
        // task.
        new Handler().post(new Runnable() {
            @Override public void run() {
                playerView.load(videoUrl, urls, playlistIndexes, title, autoStart, muted,
                        startPosition, isLive, showControls);
                playerView.resetControls();
            }
        });
    }

    @Override
    public void onEpisodeChanged(int currentEpisode) {
        // Any episode change leaves fullscreen.
        exitFullscreen(fragment.getActivity());
    }

    @Override
    public void runScript(String script) {
        WebViewController viewController = MultitabWebviewManager.getInstance().getCurrentTab();
        if (viewController != null) {
            // The script gets the javascript: scheme prefix and is injected into the current tab's
            // WebView; with no current tab it is dropped.
            String js = "javascript:" + script;

            JsInjectManager.getInstance().injectScript(viewController.getWebView(), js);
        }
    }

    private boolean exitFullscreen(Activity activity) {
        // Acts only on a visible player, so a repeated call returns false.
        if (playerView != null && playerView.getVisibility() == View.VISIBLE) {
            playerView.pause();
            playerView.setVisibility(View.INVISIBLE);

            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setFullscreenFlags(activity, false);

            QEventBus.getEventBus().post(new ViewEvents.ZoomChangeEvent(false));
            runScript(PlayerView.QUIT_SCRIPT);
            // onEpisodeChanged calls back into exitFullscreen, but the player is already
            // INVISIBLE, so that inner call returns false and the chain ends.
            onEpisodeChanged(-1);

            return true;
        }
        return false;
    }

    /**
     * addFlags and clearFlags touch only these two bits; true hides the status bar and keeps the
     * screen on, false removes both.
     */
    private void setFullscreenFlags(Activity activity, boolean fullscreen) {
        if (fullscreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Same test as exitFullscreenVideo: a player exists and is VISIBLE.
     */
    public boolean isFullscreen() {
        return playerView != null && playerView.getVisibility() == View.VISIBLE;
    }
}
