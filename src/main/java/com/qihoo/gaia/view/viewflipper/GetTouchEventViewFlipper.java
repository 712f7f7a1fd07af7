/*
 * Wraps dispatch rather than interception, so the delegate sees every event of every gesture, with
 * this flipper as the view, including events a child would otherwise take.
 */
package com.qihoo.gaia.view.viewflipper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

/**
 * ViewFlipper that shows every touch to a delegate before its children get it. A delegate that
 * returns true consumes the touch.
 */
public class GetTouchEventViewFlipper extends ViewFlipper {
    private OnTouchListener delegatedOntouch;

    public GetTouchEventViewFlipper(Context context) {
        super(context);
    }

    public GetTouchEventViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passing null removes the delegate and restores plain dispatch.
     */
    public void setDelegatedOntouch(OnTouchListener listener) {
        delegatedOntouch = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A delegate that returns true for ACTION_DOWN hides the whole gesture from the children.
        // Returning true only for later events leaves the children with a gesture they saw only in
        // part.
        if (delegatedOntouch != null && delegatedOntouch.onTouch(this, ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
