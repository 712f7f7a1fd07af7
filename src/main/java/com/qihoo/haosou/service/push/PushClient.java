/*
 * Connects to a push service for this device and routes each incoming JSON message to the listener
 * registered for its module. connect must run first: it resolves the device id, loads the
 * seen-message filter for that id and opens the connection. PushService2 then calls back onMessage
 * and onConnected. onMessage parses and de-duplicates each message and hands it to the module's
 * listener on the main thread through mainHandler. The listeners map and the MessageFilter are the
 * state shared between registration, connection and dispatch.
 */
package com.qihoo.haosou.service.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.qihoo.haosou._public.funccount.UrlCount;
import com.qihoo.haosou._public.push.PushConnectedListener;
import com.qihoo.haosou._public.push.PushMessage;
import com.qihoo.haosou._public.push.PushMessageListener;
import com.qihoo.haosou._public.push.PushResponseBase;
import com.qihoo.haosou.c.PushService2;
import com.qihoo.haosou.msearchpublic.util.DeviceUtils;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class PushClient implements PushService2.PushServiceListener {
	private PushService2 pushClient;
	private Context context;
	private Handler mainHandler;
	private String appId = "YOUR_APP_ID";
	private String serverHost = "push.example";
	private String deviceId = "";
	private MessageFilter messageIdStore;
	private PushConnectedListener connectedListener;

	public PushClient(Context ctx) {
		context = ctx;
		pushClient = new PushService2(ctx, this);
		messageIdStore = new MessageFilter(ctx);
		mainHandler = new Handler(Looper.getMainLooper());
	}

	public boolean connect() {
		// The device id is looked up once and cached; if none can be obtained, connect returns
		// false without loading the filter or connecting.
		if(TextUtils.isEmpty(deviceId)){
			deviceId = DeviceUtils.getVerifyId(context);
		}
		if(TextUtils.isEmpty(deviceId)){
			return false;
		}
		messageIdStore.load(deviceId);
		return pushClient.connect(deviceId, appId, serverHost);
	}

	public void disconnect() {
		pushClient.close();
	}

	public boolean addListener(String module, PushMessageListener listener) {
		// Only one listener per module is kept: the first registration wins, and later ones return
		// false without replacing it.
		if (listeners.containsKey(module)) {
			return false;
		}
		listeners.put(module, listener);
		return true;
	}

	private Map<String, PushMessageListener> listeners = new HashMap<String, PushMessageListener>();

	/**
	 * Carries the parsed response together with the raw JSON string, so the listener receives
	 * both; onMessage posts it to the main looper.
	 */
	public class PushDispatchTask implements Runnable {
		private PushMessageListener listener;
		private PushResponseBase response;
		private String message;

		public PushDispatchTask(PushResponseBase r, String data,
				PushMessageListener l) {
			response = r;
			message = data;
			listener = l;
		}

		@Override
		public void run() {
			if (listener != null) {
				listener.OnMessage(response, message);
			}
		}
	}

	@Override
	public void onMessage(long messageid, String data) {
		if (TextUtils.isEmpty(data)) {
			return;
		}
		Gson g = new Gson();
		PushResponseBase base = null;
		try {
			base = g.fromJson(data,
					new TypeToken<PushResponseBase>() {
					}.getType());
		} catch (JsonSyntaxException e1) {
			LogUtil2.logError("push", "push receive error!!!" + e1.getMessage());
			return;
		}
		// Messages that parse to null, or whose id the filter already holds, are dropped, so a
		// redelivered id is not dispatched again.
		if (base == null || messageIdStore.contains(base.getId())) {
			return;
		}
		LogUtil2.log("push", "base=" + base.toString());
		// The id is recorded before the module check, so a message with an empty module is still
		// marked as seen even though it is never dispatched.
		messageIdStore.add(base.getId(), deviceId);
		String module = base.getModule();
		if (!TextUtils.isEmpty(module)) {
			// Arrival is reported only inside the push-time window, while dispatch below happens
			// whatever the hour.
			if(isPushTime()){
				UrlCount.sendPushArrived(base.getQuery(), module, base.getPushid());
			}
			// Messages for the float module are rerouted to the notify module's listener.
			if (PushMessage.module
					.GetModule(base.getModule()) == PushMessage.module.MOD_MFLOAT) {
				module = PushMessage.module.MOD_MNOTIFY.getName();
				LogUtil2.log("push", "module->NOTIFY");
			}
			PushMessageListener listener = listeners.get(module);
			if (listener != null) {
				PushDispatchTask t = new PushDispatchTask(base, data, listener);
				// Posting to mainHandler makes listeners run on the main thread, whichever thread
				// delivered the message.
				mainHandler.post(t);
			}
		}
	}

	// true between 08:00 and 21:50
	private boolean isPushTime() {
		try {
			Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minitue = c.get(Calendar.MINUTE);
			// Examples: 21:50 passes, 21:51 fails, 07:59 fails because the hour is below 8, and
			// 22:00 fails because the hour is above 21.
			if (hour < 8 || hour > 21 || (hour == 21 && minitue > 50)){
				return false;
			}
			return true;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public void onConnected() {
		if (connectedListener != null) {
			connectedListener.onConnected();
		}
	}

	/**
	 * Only one connected listener is held: setting a new one replaces the old, and null stops
	 * onConnected from forwarding.
	 */
	public void setConnectedListener(PushConnectedListener listener) {
		connectedListener = listener;
	}
}
