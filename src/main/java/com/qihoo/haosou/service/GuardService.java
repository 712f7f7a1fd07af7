/*
 * Short-lived service that, on every start command, starts PushService and schedules its own stop
 * three seconds later.
 */
package com.qihoo.haosou.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.qihoo.haosou.msearchpublic.util.LogUtil2;

public class GuardService extends Service {
	Handler handler;
	
	@Override
	public void onCreate() {
		LogUtil2.log("GuardService","onCreate.....");
		super.onCreate();
		handler = new Handler();
		
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil2.log("GuardService","onStartCommand.....");
		Intent i = new Intent(this, PushService.class);
		startService(i);
		// The Handler is built in onCreate on the main thread, so the delayed stopSelf runs there.
		// stopSelf without an id stops the service even if newer starts arrived.
		if (handler != null){
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					stopSelf();
				}
			}, 3000);
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	

}
