/*
 * Holds global search preferences in a singleton that init must create before getInstance returns
 * anything but null, and every accessor reads or writes one fixed PrefHelper key. The top-search,
 * quick-search, push and interest-notification accessors first call upgradeVersion. That method
 * moves values from PrefHelper's plain store into its file store, one step per call, using the
 * updateVersionByFloat counter to track progress. Pull dates, configuration ids and awake info use
 * the plain store directly and skip that migration.
 */
package com.qihoo.haosou.core;

import android.content.Context;

import com.qihoo.haosou.core.floatwindow.PrefHelper;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

/**
 * 记录全局的配置项
 */
public class SearchSettings {

    /**
     * Context passed to every PrefHelper call; set once by the constructor.
     */
    private Context context;

    /**
     * Only the first call creates the instance; later calls, even with another context, change
     * nothing.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new SearchSettings(context);
        }
    }

    /**
     * Returns null until init has run.
     */
    public static SearchSettings getInstance() {
        return instance;
    }

    private SearchSettings(Context context){
       this.context = context;
    }
    public static SearchSettings instance;

    /**
     * Advances the file-store counter by at most one step per call. From 1 it writes 2 and may
     * copy flags; from 2 it writes 3 and from 3 it writes 4, each forcing mozi_top_search to
     * false; from 4 it writes 5 and copies the interest flag; from 5 or above it does nothing. A
     * fresh install at 1 therefore needs four accessor calls to reach 5.
     */
    private void upgradeVersion() {

        int version = PrefHelper.getIntFromFile(context, "updateVersionByFloat", 1);

        if (version == 1) {
            PrefHelper.putIntToFile(context, "updateVersionByFloat", 2);

            // The plain store's copy of the same counter gates the copy: only when it is absent or
            // at most 1 are the plain-store flags, each defaulting to true, carried into the file
            // store.
            if (PrefHelper.getInt(context, "updateVersionByFloat", 1) <= 1) {
                boolean quickSearch = PrefHelper.getBoolean(context, "quick_search", true);
                boolean pushSwitch = PrefHelper.getBoolean(context, "push_switch", true);
                boolean interestAllowRead = PrefHelper.getBoolean(context, "interest_allow_read_show_notifacation", true);

                // Forced to false whatever it held before, unlike the other flags, which keep
                // their old values.
                PrefHelper.putBooleanToFile(context, "mozi_top_search", false);
                PrefHelper.putBooleanToFile(context, "quick_search", quickSearch);
                PrefHelper.putBooleanToFile(context, "push_switch", pushSwitch);
                PrefHelper.putBooleanToFile(context, "interest_allow_read_show_notifacation", interestAllowRead);
            }

        } else if (version == 2) {
            PrefHelper.putIntToFile(context, "updateVersionByFloat", 3);
            PrefHelper.putBooleanToFile(context, "mozi_top_search", false);
        } else if (version == 3) {
            PrefHelper.putIntToFile(context, "updateVersionByFloat", 4);
            PrefHelper.putBooleanToFile(context, "mozi_top_search", false);
        } else if (version == 4) {
            PrefHelper.putIntToFile(context, "updateVersionByFloat", 5);
            boolean interestAllowRead = PrefHelper.getBoolean(context, "interest_allow_read_show_notifacation", true);
            PrefHelper.putBooleanToFile(context, "interest_allow_read_show_notifacation", interestAllowRead);
        }

    }


    /**
     * 是否默认显示魔子，默认为否
     */
    public boolean isMoziTopSearch(){
        upgradeVersion();
        // Reading after the migration step means a value written to the file store by this same
        // call is already visible.
        return      PrefHelper.getBooleanFromFile(context, "mozi_top_search", false);
    }
    /**
     * 是否启用一步直达，默认为否
     */
    public boolean isQuickSearch() {
        upgradeVersion();
        // The false default applies only when neither the migration nor setQuickSearch has written
        // the key.
        return PrefHelper.getBooleanFromFile(context, "quick_search", false);
    }

    public void setQuickSearch(boolean on) {
        // Migrating before writing keeps the first step's copy from the plain store from later
        // overwriting the value set here.
        upgradeVersion();
        PrefHelper.putBooleanToFile(context, "quick_search", on);
    }

    public boolean isPushSwitchOn() {
        upgradeVersion();
        return PrefHelper.getBooleanFromFile(context, "push_switch", false);
    }
    public void setPushSwitch(boolean on) {
        upgradeVersion();
        PrefHelper.putBooleanToFile(context, "push_switch", on);
    }

    public boolean isInterestNotificationAllowed() {
        upgradeVersion();
        return PrefHelper.getBooleanFromFile(context, "interest_allow_read_show_notifacation",false);
    }

    public long getLastPullDate() {
        // Plain store with no migration step; returns 0 when never set.
        return PrefHelper.getLong(context, "last_pull_date", 0L);
    }

    public void setLastPullDate(long date) {
        PrefHelper.putLong(context, "last_pull_date", date);
    }

    public boolean isLastPullNetwork() {
        return PrefHelper.getBoolean(context, "last_pull_network", false);
    }

    public void setLastPullNetwork(boolean network) {
        PrefHelper.putBoolean(context, "last_pull_network", network);
    }


    /**
     * 设置apk静默标识
     */
    public void setApkSilence(boolean flag){
        PrefHelper.putBoolean(context, "apk_silence", flag);
    }

    /**
     * 设置主进程‘上次拉取日期’的标识
     */
    public void setLastPullDateMainProcess(String date){
        // Stored as a string under its own key, separate from the long kept by setLastPullDate.
        PrefHelper.putString(context, "last_pull_date_main_process", date);
    }

    /**
     * 获取上次拉取浮层配置请求的日期
     */
    public String getLastPullFloatConfDate() {
        // Returns an empty string when no date has been stored.
        return PrefHelper.getString(context, "last_pull_float_conf_date", "");
    }

    /**
     * 设置上次拉取浮层配置请求的日期
     * @param date
     */
    public void setLastPullFloatConfDate(String date) {
        PrefHelper.putString(context, "last_pull_float_conf_date", date);
    }

    /**
     * 获取上次累计启动统计请求的日期
     */
    public String getLastCountBootDate() {
        return PrefHelper.getString(context, "last_count_boot_date", "");
    }

    /**
     * 设置上次累计启动统计请求的日期
     * @param date
     */
    public void setLastCountBootDate(String date) {
        PrefHelper.putString(context, "last_count_boot_date", date);
    }

    //confID:保存每次请求pull接口得到的confid
    public String getPullFloatConfId() {
        return PrefHelper.getString(context, "pull_float_confId", "");
    }

    public void setPullFloatConfId(String confId) {
        PrefHelper.putString(context, "pull_float_confId", confId);
    }

    //confTime:保存每次请求pull接口得到的conftime
    public String getPullFloatConfTime() {
        return PrefHelper.getString(context, "pull_float_confTime", "");
    }

    public void setPullFloatConfTime(String confId) {
        PrefHelper.putString(context, "pull_float_confTime", confId);
    }

    public String getPushAppFirstOrOpen(){
        return PrefHelper.getString(context, "push_app_first_or_open", "");
    }

    /**
     * 获取当前设备的拉活信息
     */
    public String getAwakeInfo(){
        // Builds a query-string fragment from two plain-store values. For example, awake_app 3 and
        // awaked "x" give "&awake_app=3&awaked=x"; the awaked text is appended exactly as stored.
        String result = "&awake_app=" + PrefHelper.getInt(context, "awake_app", 0) +
                       "&awaked=" + PrefHelper.getString(context, "awaked", "");
        LogUtil2.log("test", "getExamplesoftAllianceAwake result=" + result);
        return result;
    }


    /**
     * 清空拉活信息
     */
    public void clearAwakeInfo(){
        // Resets both keys to the defaults getAwakeInfo uses, so the next call yields
        // "&awake_app=0&awaked=".
        PrefHelper.putInt(context, "awake_app", 0);
        PrefHelper.putString(context, "awaked","");
    }

}
