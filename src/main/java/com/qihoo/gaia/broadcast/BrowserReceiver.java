/*
 * Starts BrowserActivity in a new task from a broadcast carrying a "url" or "query" extra, using
 * the url when both are set. FLAG_ACTIVITY_NEW_TASK is needed because the receiver's context is
 * not an activity.
 */
package com.qihoo.gaia.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gaia.activity.BrowserActivity;
import com.qihoo.gaia.intent.IntentBuilder;

public class BrowserReceiver  extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (intent == null || context == null)
			return;
		try {
			String url = intent.getStringExtra("url");
			String query = intent.getStringExtra("query");
			if(!TextUtils.isEmpty(url)){
				IntentBuilder builder = new IntentBuilder(context);
				builder.setTargetClass(BrowserActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("url", url).start();
			}else if(!TextUtils.isEmpty(query)){
				IntentBuilder builder = new IntentBuilder(context);
				builder.setTargetClass(BrowserActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("query", query).start();
			}
		} catch (Exception e) {
			// Any failure while reading extras or starting the activity is dropped, so a bad
			// broadcast never crashes the receiver.
			return;
		}
	}
}
