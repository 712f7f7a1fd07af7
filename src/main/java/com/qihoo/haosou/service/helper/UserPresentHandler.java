/*
 * A lazily created singleton, guarded by the class lock, whose one method forwards to
 * PushNotificationManager's refresh.
 */
package com.qihoo.haosou.service.helper;

import android.content.Context;

import com.qihoo.haosou.service.notify.PushNotificationManager;

/**
 * When the user is back at the device (service start, screen on, user-present command), the
 * persistent search bar is posted again if its setting is on.
 */
public class UserPresentHandler {
	private static UserPresentHandler instance = null;

	public static synchronized UserPresentHandler getInstance(Context context) {
		if (instance == null) {
			instance = new UserPresentHandler();
		}
		return instance;
	}

	/**
	 * Uses the context of each call; the context given to getInstance is not kept.
	 */
	public void handleUserPresent(Context context) {
		PushNotificationManager.getInstance(context).refresh();
	}
}
