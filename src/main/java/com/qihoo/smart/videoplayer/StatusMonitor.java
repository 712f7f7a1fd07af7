/*
 * Feeds a listener the clock text, the Wi-Fi signal level and the battery percentage for a status
 * display. start stores the context and listener, sends the current time and signal level
 * immediately, then registers receivers for battery, time and connectivity broadcasts, each of
 * which recomputes its value and calls the listener. stop unregisters whichever receivers are set
 * and nulls them, so a second stop does nothing. Both methods swallow exceptions, so a failure
 * partway through start leaves the later receivers unregistered.
 */
package com.qihoo.smart.videoplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StatusMonitor {
	public interface Listener {
		void onTimeChanged(String time);
		void onSignalLevelChanged(int level);
		void onBatteryChanged(int level); // 0 - 100, or -1 if unknown
	}
	
	Listener listener = null;
	Context context = null;
	
	BroadcastReceiver batteryReceiver = null;  
	BroadcastReceiver timeReceiver = null;
	BroadcastReceiver networkReceiver = null;
	
	/**
	 * Must be called before stop, since stop unregisters through the context stored here.
	 */
	public void start(Context context, Listener listener) {
		this.context = context;
		this.listener = listener;
		try{
			updateTime();
			updateSignalLevel();
			registerBatteryReceiver();
			registerTimeReceiver();
			registerNetworkReceiver();
		} catch (Exception e) {
			
		}
	}
	public void stop() {
		try{
			if (batteryReceiver != null ) {
				context.unregisterReceiver(batteryReceiver);
				batteryReceiver = null;
			}
			
			if (timeReceiver != null) {
				context.unregisterReceiver(timeReceiver);
				timeReceiver = null;
			}
			
			if (networkReceiver != null) {
				context.unregisterReceiver(networkReceiver);
				networkReceiver = null;
			}
		} catch(Exception e) {
			
		}
	}
	
	/**
	 * 电池电量广播
	 */
	private void registerBatteryReceiver() {
		batteryReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Missing extras default to -1, which the check below turns into "unknown".
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
				
				// Converts the raw level to a percentage with integer division, e.g. level 45 on
				// scale 50 gives 90; a zero or missing scale gives -1.
				if (0 <= level && 0 < scale) {
					level = 100 * level / scale;
				} else {
					level = -1;
				}
				
				if (listener != null) {
					listener.onBatteryChanged(level);
				}
			}
		};
		
		// Battery-changed is a sticky broadcast, so registering usually delivers the current level
		// right away as the first callback.
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		context.registerReceiver(batteryReceiver, filter);
	}
	
	/**
	 * 时间系统广播
	 */
	private void updateTime() {
		// "hh" is the 12-hour clock with no AM/PM marker, e.g. 14:05 is shown as "02:05".
		String time = new SimpleDateFormat("hh:mm", Locale.CHINA).format(new Date());
		if (listener != null) {
			listener.onTimeChanged(time);
		}
	}
	
	private void registerTimeReceiver() {
		timeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				
				if (action.equals(Intent.ACTION_DATE_CHANGED)
					|| action.equals(Intent.ACTION_TIME_CHANGED)
					|| action.equals(Intent.ACTION_TIME_TICK)) {
					updateTime();
				}
			}
		};
		
		IntentFilter timeFilter = new IntentFilter();
		timeFilter.addAction(Intent.ACTION_DATE_CHANGED);
		timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
		// The tick arrives once a minute and keeps the shown time current; the other two actions
		// cover manual clock or date changes.
		timeFilter.addAction(Intent.ACTION_TIME_TICK);
		context.registerReceiver(timeReceiver, timeFilter);
	}

	/**
	 *信号强度广播接收者
	 */
	private void updateSignalLevel() {
		ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);    
        NetworkInfo.State wifiState = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();  
        // Stays 0 when Wi-Fi is not connected or the connection has no BSSID.
        int signalLevel = 0;
        
        if(NetworkInfo.State.CONNECTED == wifiState){      
	        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);  
	        WifiInfo wifiInfo = wifiManager.getConnectionInfo();       
	        // calculateSignalLevel with 5 levels maps the RSSI to a level from 0 to 4.
	        if (wifiInfo.getBSSID() != null) {  
	            //区间：0-4  
	            signalLevel = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);  
	        }
        }
        
		if (listener != null) {
			listener.onSignalLevelChanged(signalLevel);
		}
	}
	
	private void registerNetworkReceiver() {
		networkReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Any connectivity change re-reads the Wi-Fi state directly instead of using the
				// intent's contents.
				updateSignalLevel();
			}
		};
		
		IntentFilter wifiFilter = new IntentFilter();
		wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(networkReceiver, wifiFilter);
	}
}
