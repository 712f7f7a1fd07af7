/*
 * start and stop map onto the inherited show and cancel of the persistent bar. No state is kept,
 * so repeated calls just repeat those operations.
 */
package com.qihoo.haosou.service.notify2;

import android.content.Context;

import com.qihoo.haosou.service.notification.MsearchNotification;

/**
 * The persistent search bar, started and stopped by NotifyManager.
 */
public class NotificationScheduler extends MsearchNotification {
	public NotificationScheduler(Context context) {
		super(context);
	}

	public void start() {
		showNotification();
	}

	public void stop() {
		cancelNotification();
	}
}
