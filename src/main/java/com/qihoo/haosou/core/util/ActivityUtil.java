/*
 * Static wrappers that rename ShortcutHelper's calls for the app (shortcuts, loading dialog,
 * keyword highlight, status bar), plus a settings-screen launcher. register has to run first, so
 * that AppContext holds the application context the shortcut calls rely on.
 */
package com.qihoo.haosou.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.qihoo.haosou._public.c.AppContext;
import com.qihoo.haosou.core.floatwindow.ShortcutHelper;

/**
 * ShortcutHelper under the names the app calls.
 */
public class ActivityUtil extends ShortcutHelper {

    /** Hands the application context to AppContext, which the shortcut calls use. */
    public static void register(Context context) {
        // Storing the application context means AppContext never keeps the caller's activity,
        // whatever context is passed in.
        AppContext.setContext(context.getApplicationContext());
    }

    public static void createShortcut(String name, int iconId, Class<?> target) {
        addShortcut(name, iconId, target);
    }

    public static void showProgress(Context context, int resId) {
        showLoading(context, resId);
    }

    public static void hideProgress() {
        dismissLoading();
    }

    public static void highlight(TextView view, String keyword, int color) {
        highlightText(view, keyword, color);
    }

    /** A screen opened from the quick-search notification closes the status bar first. */
    public static void handleQuickSearch(Context context) {
        collapseStatusBar(context);
    }

    /** Opens the settings screen. */
    public static void launch(Activity activity) {
        Intent intent = new Intent();
        // The target is named by a string built from the running package name, so a renamed or
        // moved SettingsActivity fails only when startActivity runs.
        intent.setClassName(activity, activity.getPackageName() + ".activity.SettingsActivity");
        activity.startActivity(intent);
    }
}
