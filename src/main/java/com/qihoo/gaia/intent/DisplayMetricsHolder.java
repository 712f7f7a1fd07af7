/*
 * Static cache of display density and screen size in pixels. loadMetrics fills it from a Resources
 * object, and getDensity loads it lazily from the application's resources.
 */
package com.qihoo.gaia.intent;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.qihoo.gaia.QihooApplication;

public class DisplayMetricsHolder {
	
	public static float density;
	public static int densityDpi;
	public static int screenWidth;
	public static int screenHeight;
	
    /**
     * Overwrites all four fields from the given resources' DisplayMetrics.
     */
    public static final void loadMetrics(Resources resources) {
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        DisplayMetricsHolder.density = metrics.density;
        DisplayMetricsHolder.densityDpi = metrics.densityDpi;
        DisplayMetricsHolder.screenWidth = metrics.widthPixels;
        DisplayMetricsHolder.screenHeight = metrics.heightPixels;
    }
	
	public static float getDensity() {
		// Zero marks "not loaded yet". Only density is loaded lazily; the width, height and dpi
		// fields stay 0 until loadMetrics runs.
		if (density == 0) {
			loadMetrics(QihooApplication.getInstance().getResources());
		}
		
		return density;
	}
	
}
