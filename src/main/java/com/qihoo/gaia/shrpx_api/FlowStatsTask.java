/*
 * Keeps traffic counters for the local proxy in default shared preferences: the current session,
 * today, this month and the total, each kept separately for spdy and http. A background run calls
 * updateFlowStats, which returns at once unless the proxy is running, then reads all stored values
 * into a FlowSnapshot. At session end it folds the session into the day, month and total counters;
 * otherwise it rewrites the session counter from the native readings and rolls day and month over
 * when the yyMMdd date changes. saveBaseline must run first so native counters are measured from
 * that point; the static baselines and last readings are shared by every task instance.
 */
package com.qihoo.gaia.shrpx_api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.qihoo.haosou.core.BaseAsyncTask;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FlowStatsTask extends BaseAsyncTask<Void, Void, Void> {
    /**
     * Native counter values seen by the previous non-ending update; they are zeroed when a session
     * ends and become the new session baseline on a day change.
     */
    private static long lastSpdyFlow;
    private static long lastHttpFlow;
    private static long sessionStartSpdy = 0;  // baseline of the native spdy counter for the current session
    private static long sessionStartHttp = 0;  // baseline of the native http counter for the current session
    private Context context;
    /**
     * True when this run closes the session and folds its traffic into the stored counters instead
     * of sampling the native counters.
     */
    private boolean sessionEnd;

    public FlowStatsTask(Context context, boolean sessionEnd) {
        super();
        this.context = context;
        this.sessionEnd = sessionEnd;
    }

    /**
     * Read-only view of the stored counters, taken once per update before any writes, so the
     * branches below add the old session value to the old bases.
     */
    public class FlowSnapshot {
        private long spdySessionFlow;
        private long httpSessionFlow;
        private long spdyTodayBase;
        private long httpTodayBase;
        private long spdyMonthBase;
        private long httpMonthBase;
        private long totalSpdyFlow;
        private long totalHttpFlow;
        private long todayFlow;
        private long monthFlow;
        private long totalFlow;

        public FlowSnapshot() {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FlowStatsTask.this.context);
            spdySessionFlow = prefs.getLong("spdy_flow_in_cur_session", 0);
            httpSessionFlow = prefs.getLong("http_flow_in_cur_session", 0);
            spdyTodayBase = prefs.getLong("spdy_flow_today", 0);
            httpTodayBase = prefs.getLong("http_flow_today", 0);
            spdyMonthBase = prefs.getLong("spdy_flow_in_cur_month", 0);
            httpMonthBase = prefs.getLong("http_flow_in_cur_month", 0);
            totalSpdyFlow = prefs.getLong("total_spdy_flow", 0);
            totalHttpFlow = prefs.getLong("total_http_flow", 0);
            // Derived figures subtract spdy from http and add the same difference for the pending
            // session; e.g. http today 1000, spdy today 400, session http 200 and spdy 50 give 600
            // + 150 = 750.
            todayFlow = httpTodayBase - spdyTodayBase + (httpSessionFlow - spdySessionFlow);
            monthFlow = httpMonthBase - spdyMonthBase + (httpSessionFlow - spdySessionFlow);
            totalFlow = totalHttpFlow - totalSpdyFlow + (httpSessionFlow - spdySessionFlow);
        }

        public long getMonthFlow() {
            return monthFlow;
        }

        public double getMonthFlowRatio() {
            // Month figure as a share of this month's http traffic, or 0 when monthFlow is 0; e.g.
            // month http 1000, session http 200 and monthFlow 750 give 750 / 1200 = 0.625.
            return monthFlow == 0 ? 0 : monthFlow * 1.0 / (httpMonthBase + httpSessionFlow);
        }
    }

    public void updateFlowStats() {
        // Without a running proxy the native counters are not read and nothing is stored.
        if (!ProxyManager.getInstance(context).isRunning()) {
            return;
        }

        // get current date
        Date curDate = Calendar.getInstance().getTime();
        // The whole yyMMdd string tells a new day; its first four characters (year and month) tell
        // a new month.
        DateFormat df = new SimpleDateFormat("yyMMdd");
        String dateString = df.format(curDate);

        // check date & reset monthly statistics
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The default never equals a formatted date, since months run 01 to 12, so the first run
        // counts as both a new day and a new month.
        String storedDate = prefs.getString("cur_date", "000000");
        boolean switchToToday = !dateString.equals(storedDate);
        // E.g. stored 240131 and today 240201 differ in the first four characters, so the
        // new-month branch runs; a new month is always a new day too, which is why it is tested
        // first.
        boolean switchToNewMonth = !dateString.substring(0, 4).equals(storedDate.substring(0, 4));

        // Taken before the commits below so every sum uses the values stored before this run.
        FlowSnapshot snapshot = new FlowSnapshot();

        if (sessionEnd) {
            /* update current value to preferences */
            if (switchToNewMonth) {
                // Day and month restart at zero; the ending session still goes into the totals
                // below.
                prefs.edit().putLong("spdy_flow_today", 0).putLong("http_flow_today", 0)
                    .putLong("spdy_flow_in_cur_month", 0).putLong("http_flow_in_cur_month", 0)
                    // update date
                    .putString("cur_date", dateString).commit();
            }
            else if (switchToToday) {
                // Only the day restarts; the ending session is added to the month.
                prefs.edit().putLong("spdy_flow_today", 0).putLong("http_flow_today", 0)
                    .putLong("spdy_flow_in_cur_month", snapshot.spdyMonthBase + snapshot.spdySessionFlow)
                    .putLong("http_flow_in_cur_month", snapshot.httpMonthBase + snapshot.httpSessionFlow)
                    // update date
                    .putString("cur_date", dateString).commit();
            }
            else {
                // Same date: the session is added to both day and month.
                prefs.edit().putLong("spdy_flow_today", snapshot.spdyTodayBase + snapshot.spdySessionFlow)
                    .putLong("http_flow_today", snapshot.httpTodayBase + snapshot.httpSessionFlow)
                    .putLong("spdy_flow_in_cur_month", snapshot.spdyMonthBase + snapshot.spdySessionFlow)
                    .putLong("http_flow_in_cur_month", snapshot.httpMonthBase + snapshot.httpSessionFlow)
                    .commit();
            }

            // Runs after each of the three date cases: the totals gain the session, and the
            // session counters are cleared for the next one.
            prefs.edit().putLong("spdy_flow_in_cur_session", 0).putLong("http_flow_in_cur_session", 0)
                .putLong("total_spdy_flow", snapshot.totalSpdyFlow + snapshot.spdySessionFlow)
                .putLong("total_http_flow", snapshot.totalHttpFlow + snapshot.httpSessionFlow)
                .commit();

            // A day change seen before any new reading therefore makes zero the baseline.
            lastSpdyFlow = 0;
            lastHttpFlow = 0;
        }
        else {
            /* on a new day, take the last reading as the session baseline */
            if (switchToToday) {
                // Traffic up to the last reading belongs to the stored session value, which the
                // branches below fold into month and total, so the new session counts only later
                // traffic; e.g. last reading 500 and native now 800 write a session of 300.
                sessionStartSpdy = lastSpdyFlow;
                sessionStartHttp = lastHttpFlow;
            }

            // Index 0 is spdy and index 1 is http; both are cumulative native counts measured
            // against the session baselines.
            long[] flow_stats = ProxyManager.getInstance(context).getFlowStats();
            long curSpdySessionFlow = flow_stats[0];
            long curHttpSessionFlow = flow_stats[1];

            // The totals grow by the ended session's traffic, while today and month restart at zero.
            if (switchToNewMonth) {
                prefs.edit().putLong("spdy_flow_in_cur_session", curSpdySessionFlow - sessionStartSpdy)
                    .putLong("http_flow_in_cur_session", curHttpSessionFlow - sessionStartHttp)
                    .putLong("spdy_flow_today", 0).putLong("http_flow_today", 0)
                    .putLong("spdy_flow_in_cur_month", 0)
                    .putLong("http_flow_in_cur_month", 0)
                    .putLong("total_spdy_flow", snapshot.totalSpdyFlow + snapshot.spdySessionFlow)
                    .putLong("total_http_flow", snapshot.totalHttpFlow + snapshot.httpSessionFlow)
                    // update date
                    .putString("cur_date", dateString).commit();
            }
            else if (switchToToday) {
                // The month also grows by the ended session's traffic, since the month has not changed.
                prefs.edit().putLong("spdy_flow_in_cur_session", curSpdySessionFlow - sessionStartSpdy)
                    .putLong("http_flow_in_cur_session", curHttpSessionFlow - sessionStartHttp)
                    .putLong("spdy_flow_today", 0).putLong("http_flow_today", 0)
                    .putLong("spdy_flow_in_cur_month", snapshot.spdyMonthBase + snapshot.spdySessionFlow)
                    .putLong("http_flow_in_cur_month", snapshot.httpMonthBase + snapshot.httpSessionFlow)
                    .putLong("total_spdy_flow", snapshot.totalSpdyFlow + snapshot.spdySessionFlow)
                    .putLong("total_http_flow", snapshot.totalHttpFlow + snapshot.httpSessionFlow)
                    // update date
                    .putString("cur_date", dateString).commit();
            }
            else {
                // Same day: only the session counters move, as the current native reading minus
                // the baseline.
                prefs.edit().putLong("spdy_flow_in_cur_session", curSpdySessionFlow - sessionStartSpdy)
                    .putLong("http_flow_in_cur_session", curHttpSessionFlow - sessionStartHttp)
                    .commit();
            }

            // Kept for the next update's day-change baseline.
            lastSpdyFlow = curSpdySessionFlow;
            lastHttpFlow = curHttpSessionFlow;
        }

    }

    /**
     * Sets the session baselines to the current native readings and clears the stored session, day
     * and month counters; totals and the stored date are left untouched.
     */
    public void saveBaseline() {
        long[] flow_stats = ProxyManager.getInstance(context).getFlowStats();
        long curSpdySessionFlow = flow_stats[0];
        long curHttpSessionFlow = flow_stats[1];
        sessionStartSpdy = curSpdySessionFlow;
        sessionStartHttp = curHttpSessionFlow;

        // reset all flow
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putLong("spdy_flow_in_cur_session", 0).putLong("http_flow_in_cur_session", 0)
            .putLong("spdy_flow_today", 0).putLong("http_flow_today", 0)
            .putLong("spdy_flow_in_cur_month", 0).putLong("http_flow_in_cur_month", 0)
            .commit();
    }

    @Override
    protected Void runInBackground(Void... params) {
        updateFlowStats();

        return null;
    }
}
