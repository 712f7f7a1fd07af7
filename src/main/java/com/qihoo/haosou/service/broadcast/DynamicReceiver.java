/*
 * Turns a screen-on broadcast into a refresh of the persistent bar. Every other action, including
 * screen off, is ignored.
 */
package com.qihoo.haosou.service.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo.haosou.service.helper.UserPresentHandler;

/**
 * Registered by the push service for screen on/off; screen on counts as the user being present.
 */
public class DynamicReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Calling equals on the constant means a null action cannot throw.
		if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			UserPresentHandler.getInstance(context).handleUserPresent(context);
		}
	}
}
