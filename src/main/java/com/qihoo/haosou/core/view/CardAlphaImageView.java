/*
 * Sets this image view's alpha from a float in the current theme's night-theme style attributes
 * and keeps it current. Attaching subscribes the view to the "theme_event" bus and applies the
 * value at once. Each IntCounter event, delivered on the main thread, applies it again, and
 * detaching unsubscribes. The float is applied with a zero-length AlphaAnimation on API 11 and
 * below, and with setAlpha above that.
 */
package com.qihoo.haosou.core.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.qihoo.haosou._public.app.AppContextHolder;
import com.qihoo.haosou._public.e.EventModels;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.core.AppResources;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import de.greenrobot.event.EventBusException;

/**
 * Image view whose alpha follows the night-theme attribute of the current theme. The alpha is
 * applied on attach and again on every theme change (IntCounter on the "theme_event" bus) while
 * attached.
 */
public class CardAlphaImageView extends ImageView {
    public CardAlphaImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    public CardAlphaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public CardAlphaImageView(Context context) {
        super(context);
    }

    // No custom attributes are read at present.
    private void readAttributes(Context context, AttributeSet attrs) {

    }


    @Override
    protected void onAttachedToWindow() {
        try {
            // Registration comes before the first apply, so a failed registration skips that apply
            // too; either failure is only logged, and super still runs.
            QEventBus.getEventBus("theme_event").register(this);
            applyNightTheme();
        } catch (Exception e) {
            LogUtil2.logException(e);
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            QEventBus.getEventBus("theme_event").unregister(this);
        }catch(EventBusException e){
            LogUtil2.logException(e);
        }
        super.onDetachedFromWindow();

    }

    @SuppressLint("NewApi")
    public void onEventMainThread(EventModels.IntCounter event) {
        // The counter's value is never read; any non-null event just triggers a fresh read of the
        // theme.
        if(event != null)
            applyNightTheme();
    }

    @SuppressLint("NewApi")
    private void applyNightTheme() {
        Resources.Theme theme = null;
        // The app-wide current context's theme is preferred, so the view follows the active theme;
        // the view's own context is the fallback.
        if (AppContextHolder.getCurrentContext() != null)
            theme = AppContextHolder.getCurrentContext().getTheme();
        else {
            theme = this.getContext().getTheme();
        }
        TypedArray a = theme.obtainStyledAttributes(AppResources.StyleAttrs.nightTheme);
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
                // Equal start and end values with zero duration and fill-after hold the view at
                // that alpha without calling View.setAlpha(float).
                AlphaAnimation anim = new AlphaAnimation(a.getFloat(69, 0.0f), a.getFloat(69, 0.0f));
                anim.setDuration(0);
                anim.setFillAfter(true);
                this.startAnimation(anim);
            } else {
                // A missing attribute yields the 0.0f default, which leaves the view fully
                // transparent.
                this.setAlpha(a.getFloat(69, 0.0f));
            }
        }catch (Exception e){

        }catch (Error e){

        }

        // Both catch blocks swallow the failure, so the array is still recycled when applying the
        // alpha throws.
        a.recycle();
    }

}
