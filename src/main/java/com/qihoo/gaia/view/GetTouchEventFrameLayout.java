/*
 * A FrameLayout that offers each touch event to an optional listener in dispatchTouchEvent. The
 * listener sees the event before the layout's own interception and before its children.
 */
package com.qihoo.gaia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * FrameLayout that shows every touch to a delegate before its children get it. A delegate that
 * returns true consumes the touch.
 */
public class GetTouchEventFrameLayout extends FrameLayout {
    private OnTouchListener delegatedOntouch;

    public GetTouchEventFrameLayout(Context context) {
        super(context);
    }

    public GetTouchEventFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GetTouchEventFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDelegatedOntouch(OnTouchListener listener) {
        delegatedOntouch = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true stops that one event here and reports it as handled; returning false
        // passes it on unchanged. With no delegate set, the layout behaves as a plain FrameLayout.
        if (delegatedOntouch != null && delegatedOntouch.onTouch(this, ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
