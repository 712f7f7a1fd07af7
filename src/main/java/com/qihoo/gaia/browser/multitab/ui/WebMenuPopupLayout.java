/*
 * Shows or hides a tip view based on whether downloads are running, refreshing it on each
 * "gaia_brocast_download" broadcast received while the layout is attached to a window. The
 * receiver is registered on attach and unregistered on detach. Two animation listeners keep a
 * shared busy flag, and the hide listener also sets the layout to GONE when its animation ends.
 */
package com.qihoo.gaia.browser.multitab.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.qihoo.gaia.download.DownloadManager;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

public class WebMenuPopupLayout extends RelativeLayout {

    /**
     * Created on the first attach and kept, so later attach and detach cycles reuse the same
     * receiver.
     */
    private BroadcastReceiver downloadReceiver;
    private Context context;

    private View tipView;
    private boolean isAnimating = false;
    int lastState = -1;

    public WebMenuPopupLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public WebMenuPopupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public WebMenuPopupLayout(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Only tracks the busy flag; it does not change visibility.
     */
    private Animation.AnimationListener showAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            isAnimating = true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            isAnimating = false;
        }
    };

    private Animation.AnimationListener hideAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            isAnimating = true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Hides the layout before clearing the flag, so a caller checking the flag still sees
            // busy until the layout is gone.
            WebMenuPopupLayout.this.hide();
            isAnimating = false;
        }
    };

    @Override
    protected void onAttachedToWindow() {
        if (null == downloadReceiver)
            createReceiver();
        // If context is null, the receiver is not registered, and the unregister call on detach
        // then takes the exception path.
        if (null != downloadReceiver && null != context)
            context.registerReceiver(downloadReceiver,
                    new IntentFilter("gaia_brocast_download"));
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException;
            // catching it lets detach still reach the superclass call.
            context.unregisterReceiver(downloadReceiver);
        } catch (IllegalArgumentException e) {
            LogUtil2.error(e);
        }
        super.onDetachedFromWindow();
    }

    private void hide() {
        setVisibility(View.GONE);
    }

    public boolean getIsAnimtion() {
        return isAnimating;
    }

    private void createReceiver() {
        downloadReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The intent's contents are ignored; only the current running state decides
                // visibility.
                if (tipView != null) {
                    boolean has = DownloadManager.getInstance().getRunning();
                    tipView.setVisibility(has ? VISIBLE : GONE);
                }
            }
        };
    }

}
