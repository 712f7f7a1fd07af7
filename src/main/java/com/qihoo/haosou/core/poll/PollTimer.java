/*
 * Drives repeated location requests from a main-looper Handler; nothing runs until setInterval
 * schedules the first tick.
 */
package com.qihoo.haosou.core.poll;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.haosou.core.floatwindow.LocationHelper;

/**
 * Asks for a location fix every interval ms, at most maxTimes times (once when one-shot). Setting
 * the interval (re)starts the polling; the fixes arrive on the bus as location events.
 */
public class PollTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LocationHelper locationHelper;
    private long interval = 5000;
    private int maxTimes = Integer.MAX_VALUE;
    private boolean oneShot;
    private int times;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The count rises before the check, so with maxTimes 3 and interval 5000, fixes are
            // requested at 5, 10 and 15 seconds and polling then stops; one-shot stops after the
            // first.
            times++;
            locationHelper.startLocation(false);
            if (!oneShot && times < maxTimes) {
                handler.postDelayed(this, interval);
            }
        }
    };

    public PollTimer(Context context) {
        locationHelper = new LocationHelper(context.getApplicationContext());
    }

    public void setInterval(long interval) {
        this.interval = interval;
        handler.removeCallbacks(tick);
        times = 0;
        // The first request waits a full interval; maxTimes and oneShot are read on every tick, so
        // they may be set before or after this call.
        handler.postDelayed(tick, interval);
    }

    public void setMaxTimes(int maxTimes) {
        this.maxTimes = maxTimes;
    }

    public void setOneShot(boolean oneShot) {
        this.oneShot = oneShot;
    }

    public void stop() {
        handler.removeCallbacks(tick);
        locationHelper.stopLocation();
    }
}
