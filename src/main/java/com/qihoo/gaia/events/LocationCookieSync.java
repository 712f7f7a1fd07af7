/*
 * Keeps a poll timer in step with weather-toggle events and copies location updates into cookies.
 * The constructor registers this object on the default event bus and on the bus named after
 * BrowserActivity, and a BaseActivity.DestroyEvent unregisters it from both. Enabling toggles are
 * throttled through lastCheckTime, while disabling ones stop the timer at once.
 */
package com.qihoo.gaia.events;

import android.content.Context;

import com.qihoo.gaia.activity.BaseActivity;
import com.qihoo.gaia.activity.BrowserActivity;
import com.qihoo.gaia.config.UrlConfig;
import com.qihoo.haosou._public.events.BusEvents;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou._public.http.CookieMgr;
import com.qihoo.haosou.constants.AppConstants;
import com.qihoo.haosou.core.poll.PollTimer;

import java.util.Map;

public class LocationCookieSync {
    private PollTimer pollTimer = null;
    private long lastCheckTime = 0;
    private boolean networkAvailable = true;
    private boolean pollingStarted = false;
    private Context context = null;

    public LocationCookieSync(Context context) {
        this.context = context;
        QEventBus.getEventBus().register(this);
        QEventBus.getEventBus(BrowserActivity.class.getName()).register(this);
    }

    public void updatePolling(boolean keepWake) {
        if (pollTimer != null) {
            // The first accepted enable passes pollingStarted as false, giving a 1000 ms one-shot;
            // later enables give a repeating 5000 ms interval. Both use setMaxTimes(10).
            int pollTimerInterval = keepWake ? 5000 : 1000;
            pollTimer.setInterval(pollTimerInterval);
            pollTimer.setMaxTimes(10);
            pollTimer.setOneShot(!keepWake);
        }
    }

    public void onEventBackgroundThread(BusEvents.WeatherToggleEvent event) {
        // The timer is created even for a disable event, so the stop call below has a timer to act
        // on.
        if (pollTimer == null) {
            pollTimer = new PollTimer(context);
        }
        if (event.enabled) {
            long now = System.currentTimeMillis();
            if (event.quickCheck) {
                // An enable is dropped if the last accepted one was under 3 s ago for quick
                // checks, or under 60 s otherwise; for example, a normal event 30 s after the last
                // accepted one returns here. lastCheckTime starts at 0, so the first enable
                // passes.
                if (now - lastCheckTime < 3000) {
                    return;
                }
            } else {
                if (now - lastCheckTime < 60 * 1000) {
                    return;
                }
            }
            lastCheckTime = now;
        }
        networkAvailable = event.enabled;
        if (networkAvailable) {
            updatePolling(pollingStarted);
            if (!pollingStarted)
                pollingStarted = true;
        } else {
            pollTimer.stop();
        }
    }

    public void onEventBackgroundThread(BusEvents.LocationEvent event) {
        // Posts a WeatherToggleEvent built with (false, false) on the default bus, where this
        // object is itself registered, before the cookies are written.
        QEventBus.getEventBus().post(new BusEvents.WeatherToggleEvent(false, false));
        Map<String, String> params = UrlConfig.getLocationParams(event.location);
        CookieMgr.setCookies(context, "search.example", params);
        CookieMgr.setCookies(context, "portal.example", params);
        CookieMgr.setCookies(context, "mirror.example", params);
        // 缓存地址到内存中
        AppConstants.LOCATION_INFO = event.location;
    }
    
    public void onEventMainThread(BaseActivity.DestroyEvent event) {
        QEventBus.getEventBus().unregister(this);
        QEventBus.getEventBus(BrowserActivity.class.getName()).unregister(this);
    }
}
