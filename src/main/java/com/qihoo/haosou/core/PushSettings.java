/*
 * Holds the push and notification switches behind one process-wide instance that init creates. The
 * quick search, push and interest switches go to SearchSettings on every call, and none is copied
 * here. The app, contact and message read flags come straight from PrefHelper's file storage and
 * default to false. Only the last boot date is cached: it is read once in the constructor,
 * setLastBootDate changes just the cached copy, and save must be called to persist it.
 */
package com.qihoo.haosou.core;

import android.content.Context;

import com.qihoo.haosou.core.floatwindow.PrefHelper;

/**
 * The push and notification switches. Those SearchSettings keeps (quick search bar, push, interest
 * notifications) are read and written through it, so both classes see one value.
 */
public class PushSettings {

    /**
     * Null until init runs, and getInstance returns it unchecked, so callers before init get null.
     */
    private static PushSettings instance;
    private final Context context;
    private String lastBootDate;

    private PushSettings(Context context) {
        this.context = context;
        lastBootDate = PrefHelper.getString(context, "last_boot_date", "");
    }

    public static void init(Context context) {
        // SearchSettings is set up first because every forwarding method reaches it through
        // getInstance; a second init keeps the first PushSettings and its context.
        SearchSettings.init(context);
        if (instance == null) {
            instance = new PushSettings(context);
        }
    }

    public static PushSettings getInstance() {
        return instance;
    }

    private SearchSettings search() {
        return SearchSettings.getInstance();
    }

    /** The resident quick-search notification. */
    public boolean isEnabled() {
        return search().isQuickSearch();
    }

    public void setEnabled(boolean enabled) {
        search().setQuickSearch(enabled);
    }

    public boolean isPushEnabled() {
        return search().isPushSwitchOn();
    }

    public void setPushEnabled(boolean enabled) {
        search().setPushSwitch(enabled);
    }

    /** Templates 1 to 6: the plain push messages. */
    public boolean isBasicEnabled() {
        // Basic templates follow the main push switch, with no setting of their own.
        return isPushEnabled();
    }

    /** Templates above 6: the interest notifications (lottery, car plates, violations...). */
    public boolean isExtendedEnabled() {
        return search().isInterestNotificationAllowed();
    }

    public boolean isAppEnabled() {
        return PrefHelper.getBooleanFromFile(context, "interest_allow_read_app", false);
    }

    public boolean isContactEnabled() {
        return PrefHelper.getBooleanFromFile(context, "allow_read_contact", false);
    }

    public boolean isMessageEnabled() {
        return PrefHelper.getBooleanFromFile(context, "allow_read_message", false);
    }

    /** FileStorage name of the target-app list the boot count reports on. */
    public String getBootCountFile() {
        return "app";
    }

    public String getLastBootDate() {
        return lastBootDate;
    }

    public void setLastBootDate(String date) {
        lastBootDate = date;
    }

    public void save() {
        PrefHelper.putString(context, "last_boot_date", lastBootDate);
    }
}
