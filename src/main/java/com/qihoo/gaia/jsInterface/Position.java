/*
 * Singleton JavaScript bridge that gives pages the current location, read from
 * AppConstants.LOCATION_INFO, as strings. Each getter blocks its calling thread until a location
 * is present or about 16 seconds pass, and returns an empty string if none arrived. Injection is
 * allowed only when AppSettings reports that location sharing is on.
 */
package com.qihoo.gaia.jsInterface;

import android.webkit.JavascriptInterface;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.config.AppSettings;
import com.qihoo.gaia.events.LocationCookieSync;
import com.qihoo.gaia.intent.BaseJsInterface;
import com.qihoo.haosou._public.event.Events;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.constants.AppConstants;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

public class Position extends BaseJsInterface {
	/**
	 * Created eagerly when the class loads. That also constructs the LocationCookieSync, so
	 * QihooApplication must exist first.
	 */
	private static Position gInstance = new Position();
	private LocationCookieSync mylocation = null;

	private Position() {
		super();

		// mylocation is always null at this point, so this always creates it.
		if (mylocation == null) {
			mylocation = new LocationCookieSync(QihooApplication.getInstance());
		}
	}

	public static Position GetInstace() {
		return gInstance;
	}

	public static boolean IsLocationValid() {
		return AppConstants.LOCATION_INFO != null;
	}

	public void WaitForData() {
		int count = 0;
		// Polls once per second, and count passes 15 on the 16th sleep, so the wait lasts at most
		// about 16 seconds. An interrupt ends the wait at once.
		while (AppConstants.LOCATION_INFO == null) {
			try {
				Thread.sleep(1000);
				count++;
				if (count > 15) {
					return;
				}
			} catch (InterruptedException e) {
				LogUtil2.debug(e);
				return;
			}
		}
	}

	private void postWeatherRefresh(){
		QEventBus.getEventBus().post(new Events.WeatherToggleEvent(true, true));
	}

	@JavascriptInterface
	public String getLatitude() {
		WaitForData();
		// LOCATION_INFO is read again after the wait. It is still null after a timeout, which
		// gives an empty string.
		return AppConstants.LOCATION_INFO == null ? "" : String.valueOf(AppConstants.LOCATION_INFO.getLatitude());
	}

	@JavascriptInterface
	public String getLongitude() {
		// Only getLongitude posts the weather refresh event, and it does so before waiting.
		postWeatherRefresh();
		WaitForData();
		return AppConstants.LOCATION_INFO == null ? "" : String.valueOf(AppConstants.LOCATION_INFO.getLongitude());
	}

	@JavascriptInterface
	public String getAccuracy() {
		WaitForData();
		return AppConstants.LOCATION_INFO == null ? "" : String.valueOf(AppConstants.LOCATION_INFO.getAccuracy());
	}

	@JavascriptInterface
	public String getAltitude() {
		WaitForData();
		return AppConstants.LOCATION_INFO == null ? "" : String.valueOf(AppConstants.LOCATION_INFO.getAltitude());
	}

	@JavascriptInterface
	public String getAddress() {
		WaitForData();
		return AppConstants.LOCATION_INFO == null ? "" : AppConstants.LOCATION_INFO.getAddress();
	}

	@Override
	public boolean canInject() {
		return AppSettings.isShareLocation();
	}

}
