/*
 * Subclass of the platform PopupWindow in which every constructor runs applyCompatFix. Below Ice
 * Cream Sandwich that step wraps the framework's private scroll listener using reflection. The
 * wrapper reads the private anchor weak reference on each scroll change, and it forwards to the
 * original listener only while the anchor view still exists. A reflection error is logged, and the
 * popup then keeps the framework's own listener unchanged.
 */
package com.qihoo.haosou.core.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class PopupWindow extends android.widget.PopupWindow {
    public PopupWindow() {
        super();
        applyCompatFix();
    }

    public PopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCompatFix();
    }

    public PopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCompatFix();
    }

    public PopupWindow(Context context) {
        super(context);
        applyCompatFix();
    }

    public PopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        applyCompatFix();
    }

    private void applyCompatFix() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            hookScrollListener();
        }
    }

    // Only forwards scroll changes while the anchor view is still alive
    private void hookScrollListener() {
        try {
            final Field anchorField = android.widget.PopupWindow.class.getDeclaredField("mAnchor");
            anchorField.setAccessible(true);
            Field listenerField = android.widget.PopupWindow.class.getDeclaredField("mOnScrollChangedListener");
            listenerField.setAccessible(true);
            // The original listener is captured before the field is replaced, because the wrapper
            // delegates to this saved instance.
            final ViewTreeObserver.OnScrollChangedListener listener = (ViewTreeObserver.OnScrollChangedListener) listenerField
                    .get(this);
            listenerField.set(this, new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    try {
                        // The anchor is read on every scroll rather than once, so the check always
                        // sees the field's current value.
                        WeakReference<View> anchorRef = (WeakReference<View>) anchorField.get(PopupWindow.this);
                        View anchor = anchorRef != null ? anchorRef.get() : null;
                        if (anchor != null) {
                            listener.onScrollChanged();
                        }
                    } catch (Exception exception) {
                        // An error during one scroll callback is logged and that single update is
                        // skipped.
                        LogUtil2.logException(exception);
                    }
                }
            });
        } catch (Exception exception) {
            LogUtil2.logException(exception);
        }
    }
}
