/*
 * A view whose background follows the theme's cardSplit color. While attached it listens on the
 * theme_event bus, and on each IntCounter event it resolves that attribute against its own
 * context's theme. No color is applied on attach, so the layout's background stays until the first
 * event.
 */
package com.qihoo.haosou.core.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.qihoo.haosou._public.e.EventModels;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.core.ResourceIds;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import de.greenrobot.event.EventBusException;

public class DividerSplitView extends View {

    public DividerSplitView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DividerSplitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DividerSplitView(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        try {
            QEventBus.getEventBus("theme_event").register(this);
        } catch (EventBusException e) {
            LogUtil2.logException(e);
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            QEventBus.getEventBus("theme_event").unregister(this);
        } catch (EventBusException e) {
            LogUtil2.logException(e);
        }
        super.onDetachedFromWindow();
    }

    public void onEventMainThread(EventModels.IntCounter event) {
        if (event != null) {
            Resources.Theme theme = getContext().getTheme();
            TypedValue typedValue = new TypedValue();
            // When the theme has no cardSplit value, resolveAttribute returns false and the
            // background is left unchanged.
            boolean value = theme.resolveAttribute(ResourceIds.attr.cardSplit, typedValue, true);
            if (value) {
                setBackgroundColor(typedValue.data);
            }
        }
    }


}
