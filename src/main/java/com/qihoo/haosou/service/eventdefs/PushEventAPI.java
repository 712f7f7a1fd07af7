/*
 * Receiver that shows a short, centered toast whose text is the "Toast" string extra of the toast
 * action, and that ignores the float action. getInstance lazily creates the instance and registers
 * it for both actions; release unregisters it and clears it, so a later getInstance registers
 * again.
 */
package com.qihoo.haosou.service.eventdefs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Gravity;
import android.widget.Toast;

import com.qihoo.haosou.msearchpublic.util.LogUtil2;

public class PushEventAPI extends BroadcastReceiver {

	private PushEventAPI(Context context) {
		// The context is static, so onReceive and unregister both use the context from the call
		// that created the instance.
		PushEventAPI.appContext = context;
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.qihoo.event.toast");
		filter.addAction("com.qihoo.event.float");
		LogUtil2.logInfo("Port", "Register Push Broadcast!");
		appContext.registerReceiver(this, filter);
	}

	private void unregister() {
		// Unregistering a receiver that is not registered throws, and this catch absorbs that.
		try {
			if (appContext != null) {
				appContext.unregisterReceiver(this);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static Context appContext;
	private static PushEventAPI instance = null;
	public static PushEventAPI getInstance(Context context){
		// Once an instance exists, later calls ignore their context argument.
		if (instance == null){
			instance = new PushEventAPI(context);
		}
		return instance;
	}

	public static void release(){
		if (instance != null) {
			instance.unregister();
		}
		instance = null;
	}

	@Override
	public void onReceive(Context context, Intent event) {
		try {
			LogUtil2.logDebug("Port", "In Push:Receive Message!");
			if (event != null){
				// The float action is registered, but its branch does nothing.
				if (event.getAction().equals("com.qihoo.event.toast")){
					String content = event.getStringExtra("Toast");
					LogUtil2.logDebug("Port", "get Toast Content:" + content);
					Toast toast = Toast.makeText(appContext, content, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else if (event.getAction().equals("com.qihoo.event.float")){
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
