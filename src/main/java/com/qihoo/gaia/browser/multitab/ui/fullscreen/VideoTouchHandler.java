/*
 * Between attach and detach, onTouch forwards a copy of every event the video layout reports to
 * the page view and never consumes it. Each attach must be matched by a detach, because the layout
 * keeps the delegate until it is cleared.
 */
package com.qihoo.gaia.browser.multitab.ui.fullscreen;

import android.view.MotionEvent;
import android.view.View;

import com.qihoo.gaia.view.GetTouchEventFrameLayout;

/**
 * While attached, every touch on the fullscreen video layout is also handed to the page's view,
 * so the page keeps getting the gestures that drive its video controls.
 */
public class VideoTouchHandler implements View.OnTouchListener {
    private final GetTouchEventFrameLayout videoLayout;
    private final View contentView;

    public VideoTouchHandler(GetTouchEventFrameLayout videoLayout, View contentView) {
        this.videoLayout = videoLayout;
        this.contentView = contentView;
    }

    public void attach() {
        videoLayout.setDelegatedOntouch(this);
    }

    public void detach() {
        videoLayout.setDelegatedOntouch(null);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (contentView != null) {
            // The page view gets its own copy, so changes made while dispatching it stay off the
            // event the layout goes on to handle. The copy is recycled as soon as dispatch
            // returns.
            MotionEvent copy = MotionEvent.obtain(event);
            contentView.dispatchTouchEvent(copy);
            copy.recycle();
        }
        // Returning false leaves the event unconsumed by this listener.
        return false;
    }
}
