/*
 * Marker type adding no methods to ViewPager.OnPageChangeListener, so implementers handle its page
 * callbacks.
 */
package com.qihoo.gaia.view.indicator;

import android.support.v4.view.ViewPager;

public interface TabPageChangeListener extends ViewPager.OnPageChangeListener {
}
