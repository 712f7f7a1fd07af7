/*
 * Manages the plugin process and plugin updates for the host app, mostly by passing broadcasts
 * between receivers. notifyUpdateConfig sends the v5 notify action. V5NotifyReceiver then either
 * starts the plugin process for an update or re-broadcasts the update-config action.
 * UpdateBroadcastReceiver, registered by registerUpdateReceiver after PluginUpdateManager is
 * initialised, answers that action or a Wi-Fi connection by calling checkUpdate. checkUpdate
 * reloads the update manager and runs doUpdate with a filter that gates each plugin, clears the
 * saved update config on failure and announces completed updates.
 */
package com.qihoo.gaia.plugin;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.qihoo.v5update.JarFileHandler;
import com.qihoo.gaia.R;
import com.qihoo.gaia.browser.feature.Feature_MapPlugin.JsMapPlugin;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.haosou.msearchpublic.util.NetworkUtil2;
import com.qihoo.plugin.IStartPluginProcessListener;
import com.qihoo.plugin.aidl.IPluginProcess;
import com.qihoo.plugin.bean.UpdateInfo;
import com.qihoo.plugin.core.PluginManager;
import com.qihoo.plugin.core.PluginStartupService;
import com.qihoo.plugin.core.ProxyActivity;
import com.qihoo.plugin.update.PluginUpdateManager;
import com.qihoo.plugin.update.UpdateFilter;

import java.io.File;
import java.util.List;

public class MyPluginManager {
	private static MyPluginManager instance = null;
	private static Object[] reservedObjects = null;
	private static int connectTimeoutMs = 5000;
	private static int longTimeoutMs = 10000;

	private MyPluginManager() {

	}

	/**
	 * Creates the single instance on the first call and returns that same object on every later
	 * call.
	 */
	public static MyPluginManager getInstance() {
		if (instance == null) {
			instance = new MyPluginManager();
		}
		return instance;
	}

	/**
	 * A null listener is replaced with a no-op one, so manager.startPluginProcess always receives
	 * a non-null listener.
	 */
	public void startPluginProcessWithListener(PluginManager manager,
			IStartPluginProcessListener listener) {
		if (listener == null) {
			listener = new IStartPluginProcessListener() {
				public void onConnected(IPluginProcess process) {
				}
			};
		}
		manager.startPluginProcess(listener);
	}

	public void prepare(Context context) {
	}

	public void loadDefaultPlugins(PluginManager manager, Context context) {
		// Load results go to RemotePluginLoadListener, which initialises each loaded plugin and
		// shows a toast for some failures.
		manager.loadDefaultPlugins(context,new RemotePluginLoadListener(context));
	}

	/**
	 * Removes plugin/config/update.xml under the app's files directory so the next check starts
	 * without the saved config; the result of delete is ignored, so a missing file is not an
	 * error.
	 */
	public static void deleteUpdateConfig(Context context) {
		String f = "/plugin/config/update.xml";
		String path = context.getFilesDir().getAbsolutePath() + f;
		File updateFile = new File(path);
		updateFile.delete();
	}

	/**
	 * The manager is stopped first, then PluginStartupService gets the exit action to shut the
	 * plugin process itself.
	 */
	public void stopPluginService(Context context) {
		PluginManager.getInstance().stopPluginProcess();
		Intent intent = new Intent(context, PluginStartupService.class);
		intent.setAction("haosou_exit_plugin_process");
		context.startService(intent);
	}

	/**
	 * Looks only at the top activity of the most recent task and returns true only when that
	 * activity is in this package and its class is ProxyActivity or a subclass of it; a class that
	 * cannot be loaded gives false.
	 */
	public boolean isProxyActivityOnTop(Context context) {
		boolean isOnTop = false;
		ActivityManager myManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> runningTaskInfo = myManager.getRunningTasks(1);
		ComponentName cn = (ComponentName) runningTaskInfo.get(0).topActivity;
		String packName = context.getPackageName();
		if (cn.getPackageName().equals(packName)) {
			Class cls = null;
			try {
				cls = Class.forName(cn.getClassName());
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				return false;
			}
			// walk up the hierarchy looking for the plugin proxy activity
			while (cls != null && !cls.equals(Object.class)) {
				if (cls.equals(ProxyActivity.class)) {
					isOnTop = true;
					break;
				} else {
					cls = cls.getSuperclass();
				}
			}
		}
		return isOnTop;
	}

	public static class V5NotifyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			String path = intent.getStringExtra("PATH");
		
			if ("action.plugin.v5.notify".equals(action)) {
				// Below API 14 the notification is dropped, the same cutoff that onUpdate applies
				// to the map plugin.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					return;
				}
				// If the process is not running, it is started for the update; otherwise the
				// config-notify broadcast reaches UpdateBroadcastReceiver, which runs checkUpdate.
				if (!PluginManager.isPluginServiceRunning(context)) {
					PluginManager.getInstance()
							.startPluginProcessForUpdate();
				} else {
					Intent updateConfigIntent = new Intent(
							"com.qihoo.gaia.plugin.update.config.notify");
					context.sendBroadcast(updateConfigIntent);
				}
			}
			// Checked separately from the first action; only a non-null path ending in ".jar" is
			// passed to JarFileHandler.
			if ("action.plugin.v5.notify.file".equals(action)
					&& path != null && path.endsWith(".jar")) {
				JarFileHandler.handle(context, path);
			}
		}

	}

	/**
	 * Reload must come before doUpdate so the filter works on fresh state; all callbacks capture
	 * this context.
	 */
	public static void checkUpdate(final PluginUpdateManager updateManager,
			final Context context) {
		try {
			updateManager.reload();
			LogUtil2.debug("AAA","checkUpdate..........111111111");
			updateManager.doUpdate(new UpdateFilter() {

				@Override
				public void onThrowException(UpdateInfo info, Exception e) {
					LogUtil2.debug("MapPlugin","onThrowException");
					super.onThrowException(info, e);
					// After the base handling, the saved update config is deleted so a failed
					// update does not reuse it.
					deleteUpdateConfig(context);
				}

				@Override
				public boolean onUpdateList(List<UpdateInfo> pluginList) {
					LogUtil2.debug("MapPlugin","onUpdateList");
					return true;
				}

				@Override
				public boolean onUpdate(boolean isUpdate, UpdateInfo info) {
					LogUtil2.debug("MapPlugin","onUpdate");
					String tag=info.getTag();
					boolean ret = true;
					// Only the "map" tag is gated, and it needs API 14 or higher, more than 30
					// from getInternalFreeSize and Wi-Fi; for example API 21 with 20 free on Wi-Fi
					// gives false. Other tags always return true. The non-short-circuit &
					// evaluates all three, so each is logged.
					if ("map".equals(tag)) {
						boolean is4_0up = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
						boolean isVolumeEnough = JsMapPlugin.getInternalFreeSize(context)>30L;
						boolean isWifi = NetworkUtil2.isWifiConnected(context);
						ret=is4_0up & isVolumeEnough & isWifi;
						LogUtil2.debug("MapPlugin","MyPluginManager is4_0up:"+is4_0up+" isVolumeEnough:"+isVolumeEnough);
						LogUtil2.debug("AAA","onUpdate is4_0up.........."+is4_0up);
						LogUtil2.debug("AAA","onUpdate isVolumeEnough.........."+isVolumeEnough);
						LogUtil2.debug("AAA","onUpdate isWifi.........."+isWifi);
					}
					return ret;
				}

				@Override
				public boolean onCheckUpdate() {
					LogUtil2.debug("MapPlugin","onCheckUpdate");
					return updateManager.isWifiConnected(context);
				}

				@Override
				public void onComplete(UpdateInfo info, final File updateFile,
						long curTime) {
					LogUtil2.debug("AAA","onComplete");
					// After the base completion step, the resource-named "plugins updated" action
					// is broadcast.
					super.onComplete(info, updateFile, curTime);
					Intent intent = new Intent(
							context.getString(R.string.action_for_plugins_updated));
					context.sendBroadcast(intent);
				}

			});

		} catch (Exception e) {
			LogUtil2.logException(e);
		}
	}

	public void registerUpdateReceiver(Context context) {
		PluginUpdateManager updateManager = PluginUpdateManager.getInstance();
		try {
			// A failed init is only printed; the receiver is still registered.
			updateManager.init(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		IntentFilter filter = new IntentFilter(
				"com.qihoo.gaia.plugin.update.config.notify");
		filter.addAction("com.qihoo.gaia.plugin.start.notify");
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(new UpdateBroadcastReceiver(), filter);
	}

	public static class UpdateBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil2.debug("MapPlugin", "UpdateBroadcastReceiver onReceive "+intent);
			if (intent == null) {
				return;
			}
			PluginUpdateManager updateManager = PluginUpdateManager.getInstance();
			String action = intent.getAction();
			
			// A connectivity change triggers a check only when Wi-Fi is connected; mobile data or
			// a disconnect does nothing.
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				if (updateManager.isWifiConnected(context)) {
					MyPluginManager.checkUpdate(updateManager, context);
				}
			} else if ("com.qihoo.gaia.plugin.update.config.notify"
					.equals(action)) {
				MyPluginManager.checkUpdate(updateManager, context);
			} else if ("com.qihoo.gaia.plugin.start.notify"
					.equals(action)) {
				LogUtil2.info("AAA", "UpdateBroadcastReceiver ACTION_PLUGIN_START_NOTIFY...");
				// The start notification clears the global update listener and starts no check.
				updateManager.setGlobalUpdateListener(null);
			}

		}

	}

	public void notifyUpdateConfig(Context ct, String source) {
		LogUtil2.debug("AAA", "notifyUpdateConfig");
		// Only the action is sent; V5NotifyReceiver handles it. The source argument is not put in
		// the intent.
		Intent intent = new Intent("action.plugin.v5.notify");
		ct.sendBroadcast(intent);
	}

}
