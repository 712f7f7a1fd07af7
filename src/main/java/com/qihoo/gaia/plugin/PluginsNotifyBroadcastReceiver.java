/*
 * Turns a plugin-updated broadcast, sent after another process updates plugins, into a
 * PluginUpdateEvent on the in-process event bus, so listeners here can use new plugins without a
 * restart. Intents with any other action are logged and then ignored.
 */
package com.qihoo.gaia.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qihoo.gaia.R;
import com.qihoo.haosou._public.events.PluginEvents;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

/**
 * 插件更新之后在当前进程接受广播，免得其他进程更新之后，当前进程可以不必重启后才能使用新更新插件。
 * 
 */
public class PluginsNotifyBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		LogUtil2.debug("AAA", "ACTION_FOR_PLUGINS_UPDATED=" + context.getString(R.string.action_for_plugins_updated));
		LogUtil2.debug("AAA", intent.getAction());
		// The expected action comes from a string resource, so the sender must use the same
		// resource value; calling equals on it means a null intent action simply fails the match
		// instead of throwing.
		final String action = context.getString(R.string.action_for_plugins_updated);
		if (action != null && action.equals(intent.getAction())) {
			LogUtil2.debug("AAA", "QEventBus.getEventBus().post(new PluginEvents.OnPluginUpdateEvent()");

			QEventBus.getEventBus().post(new PluginEvents.PluginUpdateEvent());
			if (LogUtil2.isDebug()) {
				Log.i("dev01", "PluginsNotifyBroadcastReceiver:  on receive plugin update broadcast...  \t接收从其他进程更新了插件的通知");
			}
		}
	}

}
