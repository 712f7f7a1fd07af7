/*
 * A TextView whose text color follows the current theme. It keeps the raw android:textColor value
 * from XML and, when that value is a theme reference, re-resolves it on attach and after each
 * IntCounter event on the theme_event bus. Registering on attach and unregistering on detach means
 * only attached views react.
 */
package com.qihoo.haosou.core.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.qihoo.haosou._public.c.AppContext;
import com.qihoo.haosou._public.e.EventModels;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import de.greenrobot.event.EventBusException;

public class CardTextSytleView extends TextView {
    String textColorAttr;

    public CardTextSytleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    public CardTextSytleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    /**
     * This constructor reads no attributes, so textColorAttr stays null and the color is never
     * re-themed.
     */
    public CardTextSytleView(Context context) {
        super(context);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Keeps the raw string, not a resolved color. A theme reference appears as '?' followed by
        // the decimal attribute id, which applyThemeTextColor parses.
        textColorAttr = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textColor");
    }

    @Override
    protected void onAttachedToWindow() {
        try {
            QEventBus.getEventBus("theme_event").register(this);
            applyThemeTextColor();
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
            applyThemeTextColor();
        }
    }

    private void applyThemeTextColor() {
        if (!TextUtils.isEmpty(textColorAttr)) {
            Resources.Theme theme = null;
            // The current activity's theme is preferred; the view's own context theme is only the
            // fallback.
            if(AppContext.getActivity() != null){
                theme = AppContext.getActivity().getTheme();
            }else{
                theme = getContext().getTheme();
            }
            TypedValue typedValue = new TypedValue();

            try {
                // For "?123" the id 123 is parsed and resolved. Literal colors and @ references
                // contain no '?' and are left alone, and a non-numeric remainder throws and is
                // ignored.
                if (textColorAttr.contains("?") && theme.resolveAttribute(Integer.valueOf(textColorAttr.substring(1)), typedValue, true)) {
                    setTextColor(typedValue.data);
                }
            } catch (Exception e) {
            }
        }
    }

}
