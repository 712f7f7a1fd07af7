/*
 * Connects the push client and hands each new message to the listener registered for its module,
 * running that listener on the main thread. register resolves the device id, loads the duplicate
 * filter and connects. onMessage parses the raw JSON, drops ids already seen, records new ones,
 * reports arrival during service hours and posts a MessageDispatcher to the main looper. Listeners
 * are keyed by module name, one per module, and connection notices are forwarded to an optional
 * PushConnectedListener.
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
import com.qihoo.haosou.msearchpublic.util.AppInfo;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class PushManager implements PushService2.PushServiceListener{
	private Context context;
	private PushService2 pushClient;
	private String appId = "YOUR_APP_ID";
	private String host = "push-gateway.example";
	private String deviceId = "";
	private Map<String, PushMessageListener> listeners = new HashMap<String, PushMessageListener>();
	private Handler mainHandler;
	private MessageFilter messageFilter;
	private PushConnectedListener connectedListener;
	
	public PushManager(Context context) {
		this.context = context;
		this.pushClient = new PushService2(context, this);
		this.messageFilter = new MessageFilter(context);
		this.mainHandler = new Handler(Looper.getMainLooper());
	}
	
	/**
	 * Returns false without connecting when no device id can be obtained; once found, the id is
	 * cached for later calls.
	 */
	public boolean register() {
		if(TextUtils.isEmpty(this.deviceId)) {
			this.deviceId = AppInfo.getDeviceId(this.context);
		}
		if(TextUtils.isEmpty(this.deviceId)) {
			return false;
		}else {
			// The filter is loaded before connecting so that messages arriving right after the
			// connection are checked against ids saved earlier.
			this.messageFilter.load(this.deviceId);
			return this.pushClient.connect(this.deviceId, this.appId, this.host);
		}
	}
	
	public void reconnect() {
		this.pushClient.close();
	}
	
	/**
	 * The first listener for a module is kept; a second registration for the same module returns
	 * false and is ignored.
	 */
	public boolean addListener(String module, PushMessageListener listener) {
		if(this.listeners.containsKey(module)) {
			return false;
		}else {
			this.listeners.put(module, listener);
			return true;
		}
	}
	
	@Override
	public void onMessage(long msgId, String rawJson) {
		if(!TextUtils.isEmpty(rawJson)) {
			Gson gson = new Gson();
			
			PushResponseBase response = null;
			try {
				response = gson.fromJson(rawJson, new TypeToken<PushResponseBase>(){}.getType());
			}catch(JsonSyntaxException ex) {
				LogUtil2.logError("push", "push receive error!!!" + ex.getMessage());
				return;
			}
			
			if(response != null) {
				// The id is recorded before the module is checked, so a message without a module
				// is still marked as seen and dropped if it arrives again.
				if(!this.messageFilter.contains(response.getId())) {
					LogUtil2.logInfo("push", "base=" + response.toString());
					this.messageFilter.add(response.getId(), this.deviceId);
					String module = response.getModule();
					if(!TextUtils.isEmpty(module)) {
						if (isServiceHour()) {
							UrlCount.sendPushArrived(response.getQuery(), module, response.getPushid());
						}
						// Messages for MOD_MFLOAT are delivered to the listener registered under
						// MOD_MNOTIFY's name.
						if (PushMessage.module.GetModule(response.getModule()) == PushMessage.module.MOD_MFLOAT) {
							module = PushMessage.module.MOD_MNOTIFY.getName();
							LogUtil2.logInfo("push", "module->NOTIFY");
						}
						final PushMessageListener listener = this.listeners.get(module);
						if(listener != null) {
							// Posting through mainHandler makes the listener run on the main
							// thread, with both the parsed response and the original JSON.
							this.mainHandler.post(new MessageDispatcher(response, rawJson, listener));
						}
					}
				}
			}
		}
	}
	
	private boolean isServiceHour() {
		boolean result = false;
		try {
			Calendar calendar = Calendar.getInstance();
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			// Service hours run from 08:00 through 21:50: 21:50 gives true, 21:51 gives false, and
			// 07:59 gives false.
			result = hour >= 8 && hour <= 21 && !(hour == 21 && minute > 50);
		} catch(NumberFormatException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Carries one parsed response and its raw JSON to a listener, so the call can run later on the
	 * main thread.
	 */
	public class MessageDispatcher implements Runnable{
		private PushMessageListener listener;
		private PushResponseBase response;
		private String rawJson;
		
		public MessageDispatcher(PushResponseBase response, String rawJson, PushMessageListener listener) {
			this.response = response;
			this.rawJson = rawJson;
			this.listener = listener;
		}
		
		@Override
		public void run() {
			if (this.listener != null) {
				this.listener.OnMessage(this.response, this.rawJson);
			}
		}
		
	}

	@Override
	public void onConnected() {
		if (connectedListener != null) {
			connectedListener.onConnected();
		}
	}

	public void setConnectedListener(PushConnectedListener connectedListener) {
		this.connectedListener = connectedListener;
	}
	

}
