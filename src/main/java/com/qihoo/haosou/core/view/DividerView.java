/*
 * A divider whose background tracks the theme's cardDivider color. The color is applied when the
 * view is attached and again after each IntCounter event on the theme_event bus; the view
 * unregisters on detach.
 */
package com.qihoo.haosou.core.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.qihoo.haosou._public.c.AppContext;
import com.qihoo.haosou._public.e.EventModels;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.core.ResourceIds;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import de.greenrobot.event.EventBusException;

public class DividerView extends View {

    public DividerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DividerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DividerView(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        try {
            QEventBus.getEventBus("theme_event").register(this);
            // Applying the color on attach gives a newly attached divider the current theme color
            // without waiting for an event. An exception in either step is logged and attachment
            // continues.
            applyDividerColor();
        } catch (Exception e) {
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
            applyDividerColor();
        }
    }

    /**
     * 修改divide的背景色
     */
    public void applyDividerColor() {
    	Resources.Theme theme = null;
    	// The current activity's theme is preferred, and the view's context theme is used when no
    	// activity is set.
    	if(AppContext.getActivity() != null){
    		theme = AppContext.getActivity().getTheme();
    	}else{
    		theme = getContext().getTheme();
    	}        
        TypedValue typedValue = new TypedValue();
        // Returns false when the theme lacks cardDivider, leaving the background as it was.
        boolean value = theme.resolveAttribute ( ResourceIds.attr.cardDivider, typedValue, true );
        if(value) {
            setBackgroundColor(typedValue.data);
        }
    }
}
