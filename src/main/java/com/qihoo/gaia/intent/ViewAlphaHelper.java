/*
 * Sets a view's alpha, falling back to a filled zero-length animation on HONEYCOMB and earlier,
 * and swallows any exception or error the call raises.
 */
package com.qihoo.gaia.intent;

import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;

public class ViewAlphaHelper {
	private static boolean enabled = false;

	public static void setViewAlpha(View v, float alpha) {
		try {
			// 旧版本系统用零时长动画代替setAlpha
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
				AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
				animation.setDuration(0);
				// fillAfter keeps the alpha applied after the zero-length animation ends; starting
				// another animation on the view replaces it.
				animation.setFillAfter(true);
				v.startAnimation(animation);
			} else {
				v.setAlpha(alpha);
			}
		} catch (Exception ignored) {
		} catch (Error ignored) {
		}
	}

	/**
	 * Stores the flag in a static field shared by all callers.
	 */
	public static void setEnabled(boolean enabled) {
		ViewAlphaHelper.enabled = enabled;
	}
}
