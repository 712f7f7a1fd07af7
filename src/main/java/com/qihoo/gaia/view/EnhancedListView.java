/*
 * A ListView that moves a row, or a view inside the row, with a horizontal drag. When the drag is
 * released past half the list width, the row is removed through the callback. onTouchEvent keeps
 * the gesture state in downX, downPosition, swipeView and swiping across DOWN, MOVE and UP or
 * CANCEL. The list's own scrolling gets the events until the drag passes the touch slop. Every
 * dismissal goes through delete, which asks the callback to remove the item and discards any
 * Undoable at once.
 */
package com.qihoo.gaia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView whose rows can be swiped sideways to dismiss them. A row dismissed by a swipe or by
 * delete(position) is reported to the OnDismissCallback, which removes the item from the data.
 */
public class EnhancedListView extends ListView {

    /**
     * Returned by OnDismissCallback when the dismissal can be taken back.
     */
    public static abstract class Undoable {
        public abstract void undo();

        /**
         * Does nothing by default; delete calls it right after onDismiss, so the removal is kept.
         */
        public void discard() {
        }
    }

    public interface OnDismissCallback {
        Undoable onDismiss(EnhancedListView listView, int position);
    }

    private OnDismissCallback dismissCallback;
    /**
     * 0 means no inner view, and the whole row moves.
     */
    private int swipingLayout;
    private final int touchSlop;

    private float downX;
    private int downPosition = INVALID_POSITION;
    private View swipeView;
    /**
     * Set once a drag passes touchSlop; from then on MOVE events drive the row instead of the
     * list.
     */
    private boolean swiping;

    public EnhancedListView(Context context) {
        this(context, null);
    }

    public EnhancedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDismissCallback(OnDismissCallback callback) {
        dismissCallback = callback;
    }

    /**
     * The id of the view inside each row that moves with the finger; 0 moves the whole row.
     */
    public void setSwipingLayout(int swipingLayoutId) {
        swipingLayout = swipingLayoutId;
    }

    public void delete(int position) {
        if (dismissCallback == null || position < 0 || position >= getCount()) {
            return;
        }
        // The callback must change the adapter data itself; this method only decides when to ask.
        // It ignores calls when no callback is set or the position is out of range.
        Undoable undoable = dismissCallback.onDismiss(this, position);
        if (undoable != null) {
            // No undo is offered here, so the undoable is discarded at once.
            undoable.discard();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                swiping = false;
                // INVALID_POSITION when the touch starts outside any row; swipeView then stays
                // null and no swipe can start.
                downPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                swipeView = null;
                if (downPosition != INVALID_POSITION) {
                    // Child indexes count from the first visible row, so position 12 with first
                    // visible position 10 is child 2.
                    View row = getChildAt(downPosition - getFirstVisiblePosition());
                    // Falls back to the whole row when the inner id is not found in it.
                    View inner = (row != null && swipingLayout != 0) ? row.findViewById(swipingLayout) : null;
                    swipeView = inner != null ? inner : row;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (swipeView != null && dismissCallback != null) {
                    float dx = ev.getX() - downX;
                    // Only the horizontal distance is checked. With a slop of 24px, a 30px
                    // sideways move starts a swipe even if the finger also moved vertically.
                    if (!swiping && Math.abs(dx) > touchSlop) {
                        swiping = true;
                        requestDisallowInterceptTouchEvent(true);
                        // A CANCEL copy sent to the ListView ends its pressed state and any scroll
                        // it began, so the row is not also clicked or scrolled.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    if (swiping) {
                        swipeView.setTranslationX(dx);
                        // Alpha falls linearly with distance: on a 1080px list a 270px drag gives
                        // 0.75. max holds it at 0 past the full width.
                        swipeView.setAlpha(Math.max(0f, 1f - Math.abs(dx) / getWidth()));
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    // Only a release dismisses; a CANCEL just snaps the row back. The threshold
                    // uses integer half width, e.g. 540 on a 1080px list.
                    boolean dismiss = ev.getActionMasked() == MotionEvent.ACTION_UP
                            && Math.abs(ev.getX() - downX) > getWidth() / 2;
                    // The view is reset before delete so that a recycled row does not keep the
                    // offset or the fade.
                    swipeView.setTranslationX(0);
                    swipeView.setAlpha(1f);
                    swiping = false;
                    swipeView = null;
                    if (dismiss) {
                        delete(downPosition);
                    }
                    // Consumed so the list does not treat the release as a click.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
