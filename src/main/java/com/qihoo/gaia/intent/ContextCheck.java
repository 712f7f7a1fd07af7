/*
 * A static guard applying the same null-and-finishing rule that BaseHandler applies to queued
 * messages.
 */
package com.qihoo.gaia.intent;

import android.app.Activity;
import android.content.Context;

public class ContextCheck {

	/**
	 * True when the context can still be used for UI work: not null, and not an activity that
	 * is finishing.
	 */
	public static boolean isReady(Context context) {
		if (context == null) {
			return false;
		}
		// A context that is not an activity, such as the application context, always passes.
		return !(context instanceof Activity) || !((Activity) context).isFinishing();
	}

}
