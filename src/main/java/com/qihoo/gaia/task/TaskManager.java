/*
 * A process singleton that keeps the application context given to init for later jobs, and runs
 * the daily version check.
 */
package com.qihoo.gaia.task;

import android.content.Context;

import com.qihoo.gaia.update.UpdateChecker;

/**
 * Background jobs of the app started from the boot handler.
 */
public class TaskManager {

    private static TaskManager instance;
    private Context context;

    public static synchronized TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    public void init(Context context) {
        // getContext returns null until init runs. Keeping the application context means no
        // activity is held alive.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    /** The automatic (daily) version check; blocking. */
    public void checkUpdate() {
        // Runs on the calling thread and posts its result to the default bus.
        new UpdateChecker().check();
    }
}
