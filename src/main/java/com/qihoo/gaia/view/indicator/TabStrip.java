/*
 * Passes a null attribute set, so only the theme style named by defStyleAttr applies. It then
 * forces horizontal orientation over anything that style sets.
 */
package com.qihoo.gaia.view.indicator;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Horizontal row holding the tabs of a TabPageIndicator, styled by the given theme attribute.
 */
public class TabStrip extends LinearLayout {
    public TabStrip(Context context, int defStyleAttr) {
        super(context, null, defStyleAttr);
        setOrientation(HORIZONTAL);
    }
}
