/*
 * Lazily creates one process-wide instance under the class lock. The context argument is ignored,
 * and the class holds no state.
 */
package com.qihoo.haosou.service.helper;

import android.content.Context;

/**
 * Process-wide push helper, created with the push service.
 */
public class PushHelper {
	private static PushHelper instance = null;

	public static synchronized PushHelper getInstance(Context context) {
		if (instance == null) {
			instance = new PushHelper();
		}
		return instance;
	}
}
