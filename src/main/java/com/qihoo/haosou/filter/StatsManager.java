/*
 * Singleton that holds the ad-filter engine. setFilterEnabled records the switch, and init has to
 * come after it, because init builds the FilterManager only when the switch is on, an application
 * is given and no engine exists yet.
 */
package com.qihoo.haosou.filter;

import android.app.Application;
import android.content.Context;

/**
 * Holds the ad-filter engine. The server config switches it on or off; init builds it (once, on
 * the application's files directory) when it is on and an application is given.
 */
public class StatsManager {
    private static final StatsManager instance = new StatsManager();
    private volatile boolean filterEnabled;
    private volatile FilterManager filterManager;

    public static StatsManager getInstance() {
        return instance;
    }

    public void setFilterEnabled(Context context, boolean enabled) {
        filterEnabled = enabled;
    }

    public synchronized void init(Application application) {
        // Because init is synchronized and checks for an existing engine, repeated or concurrent
        // calls build it at most once.
        if (application == null || !filterEnabled || filterManager != null) {
            return;
        }
        filterManager = FilterManager.create(application, FilterManager.buildAppInfo(application),
                application.getFilesDir().getAbsolutePath());
    }
}
