/*
 * Runs a fullscreen video player on top of a browser fragment, driven by events it receives once
 * register has put it on three event buses. TabConfig and HistoryUpdated events overwrite the
 * shared playback fields and call playInternal. On a later main-loop turn, playInternal requests
 * landscape and sets the window fullscreen. On its first run it finds and initializes the
 * PlayerView with this object as its callback; on later runs it starts playback through startPlay.
 * ShowProgress sets progressShown, and while that is true playInternal does nothing. Leaving goes
 * through exitFullscreen, which stops and hides the player, restores portrait and the window
 * flags, posts ScrollToggled(false) and injects the player's exit script into the current tab.
 */
package com.qihoo.gaia.browser.multitab.ui.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.qihoo.gaia.R;
import com.qihoo.gaia._eventdefs.BrowserEvents;
import com.qihoo.gaia.activity.BrowserActivity;
import com.qihoo.gaia.browser.feature.Feature_JsInject.JsInjectManager;
import com.qihoo.gaia.browser.foundation.WebViewController;
import com.qihoo.gaia.browser.multitab.MultitabWebviewManager;
import com.qihoo.gaia.browser.multitab.ui.BrowserFragment;
import com.qihoo.gaia.video.VideoLoader;
import com.qihoo.gaia.video.VideoPlayerManager;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.smart.util.network.NetworkChecker;
import com.qihoo.smart.videoplayer.PlayerView;

import java.util.ArrayList;

/**
 * The FullscreenVideoController is for video playback control.
 */
public class FullscreenVideoController implements PlayerView.Callback
{
	/**
	 * Layout in which playInternal looks up the player view the first time it runs.
	 */
	private View   containerView;
	/**
	 * Created lazily by playInternal and null until then; the other methods treat an absent or
	 * hidden player as not showing.
	 */
	private PlayerView playerView = null;

    // param list
    private String videoUrl = "";
    /**
     * Candidate play urls handed to the player; TabConfig always makes this a one-item list, while
     * HistoryUpdated takes the event's list as it is.
     */
    private ArrayList<String> urls = null;
    private ArrayList<Integer> qualities = null;
    private String sourceTag = "";
    private boolean autoPlay = false;
    private boolean muted = false;
    /**
     * Timeout passed to the player, 1000 by default and set back to 1000 by every history
     * playback.
     */
    private int timeoutMs = 1000;
    private boolean startOnLoad = true;
    private boolean fullscreenOnStart = false;

    // while set, playback requests are ignored
    private boolean progressShown = false;

    /**
     * Source of the Activity for orientation, window flags and the window service; the pause and
     * resume tasks return early when it or its Activity is gone.
     */
    private BrowserFragment fragment;
	/**
	 * contained: the layout that holds the player view.
	 */
	public FullscreenVideoController(BrowserFragment f, View contained) {
        fragment = f;
		containerView = contained;

	}

	/**
	 * registers this on the event buses.
	 */
	public void register() {
		QEventBus.getEventBus().register(this);
		QEventBus.getEventBus(BrowserActivity.class.getName()).register(this);
        QEventBus.getEventBus(BrowserFragment.class.getName()).register(this);
	}

	/**
	 * unregisters this from the event buses.
	 */
	public void unregister() {
		QEventBus.getEventBus().unregister(this);
		QEventBus.getEventBus(BrowserActivity.class.getName()).unregister(this);
        QEventBus.getEventBus(BrowserFragment.class.getName()).unregister(this);
	}

    /**
     * The event's fields carry, in order: video url (name), play url (title), source tag (url),
     * autoplay (pinned), muted (closeable), timeout (limit) and start on load (visible). An empty
     * play url means leave playback. Otherwise every stored parameter is replaced: urls becomes a
     * one-item list holding the play url, qualities is cleared, and fullscreenOnStart takes the
     * autoplay value.
     */
    public void onEventMainThread(BrowserEvents.TabConfig config) {
        // TextUtils.isEmpty counts both a null and an empty title as empty, so either one ends
        // playback by running the exit script in the page; the player view itself is not hidden
        // here.
        if (TextUtils.isEmpty(config.title)) {
            // exit video play
            injectJs(PlayerView.EXIT_SCRIPT);
        } else {
            // video play
            videoUrl = config.name;
            urls = new ArrayList<String>();
            urls.add(config.title);
            qualities = null;
            sourceTag = config.url;
            autoPlay = config.pinned;
            muted = config.closeable;
            timeoutMs = config.limit;
            startOnLoad = config.visible;
            fullscreenOnStart = config.pinned;

            // The loader is started on the play url with fixed flags and the inject tag before
            // playInternal posts its work.
            VideoLoader.load(config.title, true, false, "__INJECT__", VideoLoader.LoadType.LOAD_PAGE);
            playInternal();
        }

    }

    /**
     * The event carries video url (title), source tag (url), urls (keywords) and qualities
     * (counts). History playback takes urls and qualities as given and resets the other
     * options to fixed values: no autoplay, not muted, 1000 ms timeout, start on load, fullscreen
     * on start.
     */
    public void onEventMainThread(BrowserEvents.HistoryUpdated history) {
        videoUrl = history.title;
        urls = history.keywords;
        qualities = history.counts;
        sourceTag = history.url;
        autoPlay = false;
        muted = false;
        timeoutMs = 1000;
        startOnLoad = true;
        fullscreenOnStart = true;

        playInternal();
    }

    // Pass the address bar visibility on to the visible playerView
    public void onEventMainThread(BrowserEvents.AddressBarToggled event) {
        final boolean visible = event.show;
        // Posting defers the check to a later turn of the calling thread's loop, so visibility is
        // read after any pending show or hide has run; the flag is copied to a final local because
        // the runnable captures it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (playerView != null && playerView.getVisibility() == View.VISIBLE) {
                    playerView.setAddressBarVisible(visible);
                }
            }
        });
    }

    /**
     * Any page event closes the player shown by VideoPlayerManager, not this controller's own
     * view, and exceptions from the manager are dropped so the event never fails.
     */
    public void onEventMainThread(BrowserEvents.PageEvent event) {
        try {
            if (VideoPlayerManager.getInstance().isShowing()) {
                VideoPlayerManager.getInstance().dismiss();
            }
        } catch (Exception e) {

        }
    }

    // While the progress bar is shown, playback requests are suspended
    public void onEventMainThread(BrowserEvents.ShowProgress event) {
        LogUtil2.debug("onEventMainThread: SearchBrowserEvents.SwitchFragment");
        progressShown = event.show;
        // The flag is mirrored into VideoPlayerManager's public suspended field so both stay in
        // step.
        VideoPlayerManager.getInstance().suspended = progressShown;
    }

    // Pause or resume the visible player when the app state changes
    public void onEventMainThread(BrowserEvents.PlaybackRequest event) {
        if (event.state == BrowserEvents.PlaybackRequest.PlaybackState.PAUSE) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // The task runs later, so the fragment may have lost its Activity in between;
                    // without this check setRequestedOrientation would be called on null.
                    if (fragment == null || fragment.getActivity() == null) {
                        return;
                    }

                    // Pausing also drops the screen back to portrait, while the resume branch
                    // below returns to landscape to match playInternal.
                    if (playerView != null && playerView.getVisibility() == View.VISIBLE) {
                        LogUtil2.debug("SearchBrowserEvents.onVideoPlayAppStateChanged: Pause OK");
                        playerView.pause();
                        fragment.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        LogUtil2.debug("SearchBrowserEvents.onVideoPlayAppStateChanged: Pause FAIL");
                    }

                }
            });
        } else {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (fragment == null || fragment.getActivity() == null) {
                        return;
                    }

                    if (playerView != null && playerView.getVisibility() == View.VISIBLE) {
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
     * Returns true when a visible player was closed through exitFullscreen and false when nothing
     * was showing, so a caller can tell whether anything was closed.
     */
    public boolean dismissIfShowing() {
        boolean ret = false;
        if (playerView != null && playerView.getVisibility() == View.VISIBLE) {
            exitFullscreen(fragment.getActivity());
            ret = true;
        }
        return ret;
    }

    private void playInternal() {
        LogUtil2.debug("searchBrowserView -> videoPlayInternal");
        // All of the work is posted, so progressShown and the player state are read when the task
        // runs, not when the play request arrived.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // nothing is started while the progress is showing
                if (progressShown) {
                    return;
                }

                // ScrollToggled(true) is posted here and ScrollToggled(false) in exitFullscreen,
                // bracketing the fullscreen period.
                QEventBus.getEventBus().post(new BrowserEvents.ScrollToggled(true));
                final Activity activity = fragment.getActivity();
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                setFullscreenFlag(activity, true);
                // Only the first run creates the player: it looks the view up and calls init with
                // this controller as callback, and does not start playback itself; later runs
                // reuse the view and go to startPlay.
                if (playerView == null && containerView != null) {
                    playerView = (PlayerView) containerView.findViewById(R.id.akbm_fullscreen_layout_stub);
                    WindowManager windowManager = (WindowManager) fragment.getActivity().getSystemService(Context.WINDOW_SERVICE);
                    int screenWidth = windowManager.getDefaultDisplay().getWidth();
                    int screenHeight = windowManager.getDefaultDisplay().getHeight();
                    // The height is passed ahead of the width, so a display read as 1080 by 1920
                    // reaches init as 1920 then 1080.
                    playerView.init(fragment.getActivity(), screenHeight, screenWidth, FullscreenVideoController.this);
                } else {
                    // Playback starts only when the network check passes; on failure the view is
                    // still made visible below, but nothing is started.
                    if(NetworkChecker.check(fragment.getActivity(), "")){
                        startPlay();
                    }

                }
                playerView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void startPlay() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // The fields are read when this task runs, so a TabConfig or HistoryUpdated that
                // arrives before it replaces what is played.
                playerView.setParams(videoUrl, urls, qualities, sourceTag, autoPlay, muted, timeoutMs, fullscreenOnStart, startOnLoad);
                playerView.start();
            }
        });
    }

    @Override
    public void onExit(int code) {
        // leave fullscreen when the player asks for it
        exitFullscreen(fragment.getActivity());
    }

    @Override
    public void injectJs(String script) {
        // inject js code
        WebViewController webViewController = MultitabWebviewManager.getInstance().getCurrentTab();
        if (webViewController != null) {
            // The script is prefixed to URL form before it goes to JsInjectManager; with no
            // current tab it is dropped.
            script = "javascript:" + script;
            JsInjectManager.getInstance().injectScript(webViewController.getWebView(), script);


        }
    }

    /**
     * Returns false and does nothing when no player is visible.
     */
    private boolean exitFullscreen(Activity activity) {
        if (playerView != null && playerView.getVisibility() == View.VISIBLE) {
            playerView.stop();
            // The view is made invisible rather than removed, so the next playInternal reuses it
            // without another init.
            playerView.setVisibility(View.INVISIBLE);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setFullscreenFlag(activity, false);
            QEventBus.getEventBus().post(new BrowserEvents.ScrollToggled(false));
            injectJs(PlayerView.EXIT_SCRIPT);
            // Hiding the view first matters here: onExit calls back into exitFullscreen, which
            // then finds the player invisible and returns false instead of running these steps
            // again.
            onExit(-1);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Adds or clears FLAG_FULLSCREEN on the Activity's window; playInternal sets it and
     * exitFullscreen clears it.
     */
    private void setFullscreenFlag(Activity activity, boolean flag) {
        if (flag) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * The same test used by dismissIfShowing and the posted tasks: the player counts as showing
     * only when it exists and is VISIBLE.
     */
    public boolean isShowing() {
        return playerView != null && playerView.getVisibility() == View.VISIBLE;
    }

}
