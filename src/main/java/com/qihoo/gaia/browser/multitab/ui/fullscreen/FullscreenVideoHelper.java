/*
 * Moves an HTML5 video view between the page and a fullscreen layer inside a fragment's container.
 * start looks up the two layouts and subscribes to two event buses, and stop unsubscribes from
 * both, so the two calls should be paired. A ViewVisibilityEvent with visible set puts the event's
 * view into the video layout and hides the normal content. It also forces landscape, sets the
 * fullscreen and keep-screen-on flags, and attaches a touch handler linking that layout to the
 * current tab's WebView; visible false reverses each step. Pause events and exitFullscreenVideo
 * ask the current tab's fullscreen-video feature to hide its video.
 */
package com.qihoo.gaia.browser.multitab.ui.fullscreen;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.qihoo.gaia.R;
import com.qihoo.gaia._eventdefs.ViewEvents;
import com.qihoo.gaia.activity.BaseActivity;
import com.qihoo.gaia.activity.BrowserActivity;
import com.qihoo.gaia.browser.feature.Feature_HTML5VideoFullScreen.Feature_HTML5VideoFullScreen;
import com.qihoo.gaia.browser.foundation.WebViewController;
import com.qihoo.gaia.browser.multitab.MultitabWebview;
import com.qihoo.gaia.browser.multitab.MultitabWebviewManager;
import com.qihoo.gaia.view.GetTouchEventFrameLayout;
import com.qihoo.haosou._public.eventbus.QEventBus;

public class FullscreenVideoHelper
{
    private Fragment fragment;
    private View     containerView;

    /**
     * Both views stay null until start finds them, so the visibility handler relies on start
     * having run with a non-null fragment and container.
     */
    private View                       nonVideoView;
    private GetTouchEventFrameLayout   videoLayout;

    /**
     * Created on each switch into fullscreen by a posted task; on exit, detach runs only if one
     * was created.
     */
    private VideoTouchHandler fullscreenPlayer = null;

    public FullscreenVideoHelper(Fragment fragment, View navContainerView)
    {
        this.fragment      = fragment;
        this.containerView = navContainerView;
    }

    public void start()
    {
        // Without both references nothing is looked up or registered, so no events reach this
        // helper.
        if (fragment != null && containerView != null)
        {
            nonVideoView = containerView.findViewById(R.id.nonVideoLayout);
            videoLayout = (GetTouchEventFrameLayout) containerView.findViewById(R.id.videoLayout);

            // Registering on the default bus and on the bus keyed by BrowserActivity's class name
            // makes events posted to either arrive here.
            QEventBus.getEventBus().register(this);
            QEventBus.getEventBus(BrowserActivity.class.getName()).register(this);
        }
    }

    public void stop()
    {
        QEventBus.getEventBus().unregister(this);
        QEventBus.getEventBus(BrowserActivity.class.getName()).unregister(this);
    }

    public void onEventMainThread(ViewEvents.ViewVisibilityEvent event)
    {
        if (event == null || event.view == null) return;

        Activity activity = fragment.getActivity();


        if (event.visible)
        {
            // 全屏播放
            nonVideoView.setVisibility(View.INVISIBLE);
            // Index 0 places the video beneath any children the layout already holds.
            videoLayout.addView(event.view, 0);

            FrameLayout videoFrame = (FrameLayout) event.view;

            videoLayout.setVisibility(View.VISIBLE);

            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            // The two flags are OR-ed into the current window attributes, so other flags are kept;
            // fullscreen hides the status bar and keep-screen-on stops the display sleeping.
            WindowManager.LayoutParams flags = activity.getWindow().getAttributes();
            flags.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            flags.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            activity.getWindow().setAttributes(flags);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // Exceptions and errors from the system UI call are swallowed so the rest of the
                // switch still completes.
                try {
                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                } catch (Exception e) {
                } catch (Error e) {
                }
            }

            // Posted to the current thread's looper, so the touch handler is built after this
            // event returns and the view is in place; if no tab is current, none is created.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    MultitabWebview webview = MultitabWebviewManager.getInstance().getCurrentTab();
                    if (webview != null)
                    {
                        fullscreenPlayer = new VideoTouchHandler(videoLayout, webview.getWebView());
                        fullscreenPlayer.attach();
                    }
                }
            });
        }
        else
        {
            // 退出全屏
            if (fullscreenPlayer != null)
            {
                // The touch handler is detached before the view leaves the layout.
                fullscreenPlayer.detach();
            }

            videoLayout.setVisibility(View.INVISIBLE);
            videoLayout.removeView(event.view);
            // Clears the event's reference to the removed view.
            event.view = null;

            nonVideoView.setVisibility(View.VISIBLE);

            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            WindowManager.LayoutParams flags = activity.getWindow().getAttributes();
            // AND with the complement clears just these two bits and keeps every other window
            // flag.
            flags.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            flags.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            activity.getWindow().setAttributes(flags);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                try {
                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                } catch (Exception e) {
                } catch (Error e) {
                }
            }
        }
    }

    /**
     * Dispatches hideFullScreenVideo to the current tab's fullscreen-video feature; nothing
     * happens when no tab is current.
     */
    public void onEventMainThread(BaseActivity.PauseEvent event)
    {
        WebViewController webController = MultitabWebviewManager.getInstance().getCurrentTab();
        if (webController != null) {
            webController.dispatchEvent(Feature_HTML5VideoFullScreen.class, "hideFullScreenVideo");
        }
    }

    /**
     * Returns true only when the current tab reports a fullscreen video and is told to hide it.
     * Example: on API 16 with a fullscreen video, hideFullScreenVideo is dispatched and true
     * returned, while on API 17 it returns false without asking; no current tab or a null answer
     * also gives false.
     */
    public boolean exitFullscreenVideo()
    {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) return false;

        WebViewController viewController = MultitabWebviewManager.getInstance().getCurrentTab();
        if (viewController == null) return false;

        Boolean isFullScreen = (Boolean) viewController.dispatchEvent(Feature_HTML5VideoFullScreen.class, "isVideoFullscreen");
        if (isFullScreen == null) return false;

        if (isFullScreen)
        {
            viewController.dispatchEvent(Feature_HTML5VideoFullScreen.class, "hideFullScreenVideo");
        }

        return isFullScreen;
    }
}
