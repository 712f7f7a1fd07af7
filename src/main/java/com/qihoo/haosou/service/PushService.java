/*
 * Runs a background Android service that holds a push connection and routes incoming push messages
 * by module name to the notification, reader and control handlers. onCreate wires those handlers
 * into the client before connecting. It also registers a screen on/off receiver and event bus
 * subscriptions, and schedules a boot-check event. onStartCommand turns intent actions into
 * switches for notifications, push, downloads or user-present handling. Each non-null intent first
 * triggers a date-gated boot count and an update check. onDestroy tears down the receiver and the
 * client, then asks the system to start this service again.
 */
package com.qihoo.haosou.service;

import java.util.List;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.qihoo.haosou._public._interface.Interface_define;
import com.qihoo.haosou._public._interface._ICountListener;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou._public.push.PushConnectedListener;
import com.qihoo.haosou._public.push.PushMessage;
import com.qihoo.haosou.core.PushSettings;
import com.qihoo.haosou.core.boot.BootCounter;
import com.qihoo.haosou.msearchpublic.endpoint.SearchConfig;
import com.qihoo.haosou.msearchpublic.util.DateUtil;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.haosou.service.notify.PushNotificationManager;
import com.qihoo.haosou.service.notify.NovelPushHandler;
import com.qihoo.haosou.service.broadcast.DynamicReceiver;
import com.qihoo.haosou.service.helper.ApkDownloader;
import com.qihoo.haosou.service.helper.PushHelper;
import com.qihoo.haosou.service.helper.UserPresentHandler;
import com.qihoo.haosou.service.eventdefs.PushEventAPI;
import com.qihoo.haosou.service.eventdefs.ServiceEvents;
import com.qihoo.haosou.service.push.V5UpdateHandler;
import com.qihoo.haosou.service.push.PushClient;

public class PushService extends Service {

	private PushClient pushClient;
	private PushNotificationManager notifyModule;
	private NovelPushHandler readerModule;
	private DynamicReceiver dynamicReceiver;
	private PushSettings pushSettings;
	private PushHelper pushHelper;
	private UserPresentHandler userPresentHandler;
	private ApkDownloader apkDownloader;
	private V5UpdateHandler controlModule;

	/**
	 * Non-null while a boot count is in progress; checkAutoStart only starts a count when this is
	 * null, and OnFinished clears it, so at most one count runs at a time.
	 */
	private BootListener bootListener;

	@Override
	public IBinder onBind(Intent intent) {
		// No binder is returned, so clients cannot bind and reach the service only through
		// startService intents.
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public void onCreate() {
		// Stores the start time in whole seconds; for example 12,345 ms becomes 12.
		SearchConfig.serviceStartSeconds = (int) (System.currentTimeMillis() / 1000);
		pushSettings = PushSettings.getInstance();
		notifyModule = PushNotificationManager.getInstance(this);
		readerModule = NovelPushHandler.getInstance(this);
		userPresentHandler = UserPresentHandler.getInstance(this);
		pushHelper = PushHelper.getInstance(this);
		apkDownloader = ApkDownloader.getInstance(this);
		controlModule = V5UpdateHandler.getInstance(this);
		// Client creation, listener setup and connect share one try, so a failure leaves
		// pushClient null or unconnected while the rest of onCreate still runs.
		try {
			pushClient = new PushClient(getApplicationContext());
			pushClient.setConnectedListener(connectedListener);

			// Each listener is keyed by a module name, so push messages for that module reach the
			// matching handler.
			pushClient.addListener(PushMessage.module.MOD_MNOTIFY.getName(), notifyModule);
			pushClient.addListener(PushMessage.module.MOD_READER.getName(), readerModule);
			pushClient.addListener(PushMessage.module.MOD_CONTROL.getName(),
					controlModule);

			PushEventAPI.getInstance(this);

			// Listeners are attached before connect, so they are in place once the connection is
			// up.
			pushClient.connect();
		} catch (Exception e) {
			LogUtil2.error(e);
		}

		if (notifyModule != null) {
			notifyModule.refresh();
		}

		registerScreenReceiver();
		userPresentHandler.handleUserPresent(this);
		// Subscribes the onEventMainThread methods below; onDestroy unregisters both subscribers.
		QEventBus.getEventBus().register(this);
		QEventBus.getEventBus().register(notifyModule);

		try {
			// Failures while querying running services are swallowed so startup continues.
			checkRunningService();
		} catch (Exception e) {

		}

		Runnable timer180sec = new Runnable() {
			@Override
			public void run() {
				QEventBus.getEventBus().post(new ServiceEvents.BootCheckEvent());
			}
		};

		// The Handler is bound to the thread running onCreate, and the event fires 180,000 ms
		// later.
		new Handler().postDelayed(timer180sec, 180 * 1000);

		// isBoot false skips the date check, so a boot count starts at creation unless one is
		// already running.
		checkAutoStart(false, true);
		super.onCreate();
	}

	private void registerScreenReceiver() {
		dynamicReceiver = new DynamicReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		getApplicationContext().registerReceiver(dynamicReceiver, filter);
	}

	// check boot time auto start service
	private synchronized void checkAutoStart(boolean isBoot, boolean isFirst) {
		// Only boot-type calls are gated by date: if today's date matches the stored last boot
		// date, no count is made. An empty current date never matches, so counting proceeds.
		if (isBoot) {
			LogUtil2.debug("boot", "checkAutoStart...");
			String lastdate = (pushSettings != null) ? pushSettings.getLastBootDate() : "";
			String curDate = DateUtil.getCurrentDate();
			if ((!TextUtils.isEmpty(curDate)) && curDate.equals(lastdate)) {
				return;
			}
		}

		if (bootListener == null) {
			LogUtil2.debug("boot", "checkAutoStart...date ok");
			if (bootListener == null) {
				LogUtil2.debug("boot", "checkAutoStart...mBootListener ok");
				bootListener = new BootListener();
				new BootCounter(this).countBootByDate(this, pushSettings.getBootCountFile(),
						bootListener);
			}
		}
	}

	/**
	 * Puts the service in the foreground with the event's id and notification; events without a
	 * notification are ignored.
	 */
	public void onEventMainThread(ServiceEvents.ShowNotificationEvent event) {
		LogUtil2.debug("Notification", "PushService:begin show Notification ---->");
		if (event != null
				&& ((event.notification) != (null)))
			startForeground((event.id), event.notification);
	}

	public void onEventMainThread(ServiceEvents.CloseNotificationEvent event) {
		LogUtil2.debug("Notification", "PushService:begin close Notification ---->");
		// stopForeground(true) also removes the notification that was shown.
		if (event != null
				&& ((event.notification) != (null)))
			stopForeground(true);
	}

	public void onEventMainThread(ServiceEvents.CheckUpdateEvent event) {
		// Random delay from 0 to 600,000 ms; for example, a random value of 0.25 gives 150,000 ms.
		long delay = (long) (Math.random() * 10.0 * 60.0 * 1000.0);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				LogUtil2.debug("V5Update", "PushService:checkV5Update!");
				if (apkDownloader != null) {
					// Passes 1 as the source, whereas onStartCommand passes 0.
					handleUpdate(1);
				}
			}
		}, delay);
	}

	public void checkRunningService() {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Integer.MAX_VALUE keeps the returned list from being truncated.
		List<RunningServiceInfo> list = manager.getRunningServices(Integer.MAX_VALUE);
		boolean isPushServiceOn = false;
		for (RunningServiceInfo info : list) {
			if ("cn.renrira.service.PushService".equals(info.service.getClassName())) {
				isPushServiceOn = true;
			}
		}
		if (isPushServiceOn) {
			// the legacy service is running: switch off its notification bar, float window and push
			sendCommand(Interface_define.Cmd_Action.ACT_CMD_SET_QUICK_SEARCH_BAR, false);
			sendCommand(Interface_define.Cmd_Action.ACT_CMD_SET_FLOAT_WIN_ON, false);
			sendCommand(Interface_define.Cmd_Action.ACT_CMD_SETPUSH, false);
		}
	}

	/**
	 * Builds an explicit intent whose action is the enum name and whose "switch" extra is the
	 * mapped boolean name, the same extra key that onStartCommand reads. A null action sends
	 * nothing.
	 */
	private void sendCommand(Interface_define.Cmd_Action action, boolean enable) {
		if (action != null) {
			Intent intent = new Intent();
			intent.setComponent(new ComponentName("cn.renrira.msearch", "cn.renrira.service.PushService"));

			intent.setAction(action.getName());
			intent.putExtra("switch", Interface_define.BOOL_VALUE.GetAction(enable).getName());
			startService(intent);
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent returns early, with no boot count or update check.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}

		// Runs even for intents with an empty or unknown action, before any parsing.
		checkAutoStart(true, false);
		handleUpdate(0);

		String actionStr = intent.getAction();

		LogUtil2.debug("Cropper", "Action name:" + actionStr);

		if (TextUtils.isEmpty(actionStr)) {
			return super.onStartCommand(intent, flags, startId);
		}

		// Unrecognized action strings map to null and end here.
		Interface_define.Cmd_Action action = Interface_define.Cmd_Action.GetAction(actionStr);
		if (action == null) {
			return super.onStartCommand(intent, flags, startId);
		}

		String switchValue = null;

		// If reading the extra fails, switchValue stays null, and each switch case then breaks
		// out.
		try {
			switchValue = intent.getStringExtra("switch");
		} catch (Exception e) {

		}

		switch (action) {
		case ACT_CMD_SET_QUICK_SEARCH_BAR:// 常驻搜索
		{
			if (TextUtils.isEmpty(switchValue)) {
				break;
			}
			// An unrecognized switch value gives null and leaves the setting unchanged.
			Interface_define.BOOL_VALUE flag = Interface_define.BOOL_VALUE.GetAction(switchValue);
			if (flag == null) {
				break;
			}

			if (notifyModule != null) {
				notifyModule.setEnabled(flag.getValue());
			}
		}

			break;
		case ACT_CMD_SETPUSH:// 推送
		{
			if (TextUtils.isEmpty(switchValue)) {
				break;
			}
			Interface_define.BOOL_VALUE flag = Interface_define.BOOL_VALUE.GetAction(switchValue);
			if (flag == null) {
				break;
			}

			if (pushSettings != null) {
				pushSettings.setPushEnabled(flag.getValue());
			}
		}
			break;
		// The value is parsed but nothing is changed.
		case ACT_CMD_SET_MOZI_COPY:// 墨子
		{
			if (TextUtils.isEmpty(switchValue)) {
				break;
			}
			Interface_define.BOOL_VALUE flag = Interface_define.BOOL_VALUE.GetAction(switchValue);
			if (flag == null) {
				break;
			}
		}
			break;
		case ACT_CMD_START_DOWNLOAD_APK:// 启动下载
		{
			if (apkDownloader != null) {
				apkDownloader.startDownload();
			}
		}
			break;
		case ACT_CMD_RECEIVE_USER_PRESENT:// 接收解锁通知
		{
			if (TextUtils.isEmpty(switchValue)) {
				break;
			}
			Interface_define.BOOL_VALUE flag = Interface_define.BOOL_VALUE.GetAction(switchValue);
			// Only a true value triggers handling; false does nothing.
			if (flag != null && flag.getValue()) {
				if (userPresentHandler != null) {
					userPresentHandler.handleUserPresent(this);
				}
			}

		}
			break;
		default:
			break;
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		if (dynamicReceiver != null) {
			// Unregisters on the application context, the same context used in
			// registerScreenReceiver.
			getApplicationContext().unregisterReceiver(dynamicReceiver);
		}
		dynamicReceiver = null;

		if (apkDownloader != null) {
			apkDownloader.release();
		}
		apkDownloader = null;

		PushEventAPI.release();

		try {
			if (pushClient != null) {
				pushClient.disconnect();
			}
			pushClient = null;
			// After disconnecting, requests a fresh start of this same service, so it comes back
			// after being destroyed.
			getApplication().startService(
					new Intent(getApplicationContext(), PushService.class));
		} catch (Exception e) {
			LogUtil2.error(e);
		}
		QEventBus.getEventBus().unregister(this);
		QEventBus.getEventBus().unregister(notifyModule);
		super.onDestroy();
	}

	private void handleUpdate(int fromWhere) {
		// fromWhere is 0 from onStartCommand and 1 from the delayed update event.
		apkDownloader.checkUpdate(fromWhere);
	}

	private class BootListener implements _ICountListener {

		@Override
		public void OnFinished(String filename, boolean successed) {
			LogUtil2.debug("boot", "countBootByDate finish..." + successed);
			if (successed == true) {
				String curDate = DateUtil.getCurrentDate();
				if (pushSettings != null) {
					pushSettings.setLastBootDate(curDate);
					pushSettings.save();
				}
			}
			bootListener = null;
		}
	}

	/**
	 * Every successful connection triggers a date-gated boot count.
	 */
	private PushConnectedListener connectedListener = new PushConnectedListener() {

		@Override
		public void onConnected() {
			checkAutoStart(true, false);
		}

	};
}
