/*
 * Runs one FlowStatsTask update on a background thread when executed, and the same update
 * synchronously through loadStats. Every call shares the single FlowStatsTask built in the
 * constructor.
 */
package com.qihoo.gaia.shrpx_api;

import android.content.Context;

import com.qihoo.haosou.core.BackgroundTask;

/**
 * The save-flow statistics as the settings screens see them, on top of FlowStatsTask: execute or
 * loadStats brings the counters up to date (sessionEnd true folds the last session into the
 * totals), clearSavedFlow restarts them, SavedFlowStats reads this month's saving.
 */
public class WebpSavingApi extends BackgroundTask<Void, Void, Void> {

    private final FlowStatsTask stats;

    public WebpSavingApi(Context context, boolean sessionEnd) {
        stats = new FlowStatsTask(context, sessionEnd);
    }

    public class SavedFlowStats {
        /**
         * An inner class, so it is tied to this object's FlowStatsTask. It can only be created
         * from a WebpSavingApi instance, as api.new SavedFlowStats().
         */
        private final FlowStatsTask.FlowSnapshot snapshot = stats.new FlowSnapshot();

        /** Bytes saved this month. */
        public long getSavedBytes() {
            return snapshot.getMonthFlow();
        }

        /** Saved share of this month's traffic, a fraction. */
        public double getSavedRatio() {
            return snapshot.getMonthFlowRatio();
        }
    }

    /**
     * Blocking. Unlike execute, it runs on the caller's thread.
     */
    public void loadStats() {
        stats.updateFlowStats();
    }

    public void clearSavedFlow() {
        stats.saveBaseline();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Returns null because the task's types are Void. Callers read the results afterwards
        // through SavedFlowStats.
        stats.updateFlowStats();
        return null;
    }
}
