/*
 * Wraps a FilterEngine to decide whether a URL should be blocked. The constructor is private, so
 * create is the only way to get an instance. create builds a JsEngine from an AppInfo, such as the
 * one buildAppInfo makes, sets its default file system path, and wraps it in the FilterEngine that
 * selectSubscription and shouldBlock share.
 */
package com.qihoo.haosou.filter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.haosou.filterengine.AppInfo;
import com.haosou.filterengine.Filter;
import com.haosou.filterengine.FilterEngine;
import com.haosou.filterengine.JsEngine;
import com.haosou.filterengine.Subscription;

import java.util.Locale;

public final class FilterManager {
    private final Context context;
    /**
     * Both engine fields are volatile so that values assigned in create are visible to threads
     * that call the other methods later.
     */
    private volatile FilterEngine filterEngine;
    private volatile JsEngine jsEngine;

    private FilterManager(final Context context) {
        this.context = context;
    }

    public static AppInfo buildAppInfo(final Context context) {
        // This falls back to "0" when the package lookup fails. The application version is the SDK
        // level, so API 28 gives "28", and a default locale of en_US becomes en-US.
        String version = "0";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (final PackageManager.NameNotFoundException ex) {
            Log.e(logTag, "Failed to get the application version number", ex);
        }
        final String appVersion = String.valueOf(Build.VERSION.SDK_INT);
        final String locale = Locale.getDefault().toString().replace('_', '-');
        return AppInfo.builder().setVersion(version).setApplicationVersion(appVersion).setLocale(locale)
                .setDevelopmentBuild(false).build();
    }

    public static FilterManager create(final Context context, final AppInfo appInfo, final String fileSystem) {
        final FilterManager manager = new FilterManager(context);
        manager.jsEngine = new JsEngine(appInfo);
        manager.jsEngine.setDefaultFileSystem(fileSystem);
        manager.filterEngine = new FilterEngine(manager.jsEngine);
        return manager;
    }

    public void selectSubscription(final String subscription) {
        // When the requested subscription equals the first listed one, nothing changes.
        if (filterEngine.getSubscription(subscription).equals(filterEngine.getListedSubscriptions().get(0)))
            Log.d("hpp_pl", "same url");
        else {

            Log.d("hpp_pl", "not same url");

            // Otherwise every listed subscription is removed before the new one is added, so only
            // the requested one stays listed. A null lookup leaves the list empty.
            for (final Subscription listed : filterEngine.getListedSubscriptions()) {
                listed.removeFromList();
            }
            final Subscription newSubscription = filterEngine.getSubscription(subscription);
            if (newSubscription != null) {
                newSubscription.addToList();
            }
        }
    }

    public boolean shouldBlock(final String url, final FilterEngine.ContentType contentType, final String[] referrer) {
        final Filter filter = filterEngine.matches(url, contentType, referrer);
        // This blocks only when a filter matched, the filter is not EXCEPTION, and it is not a
        // rule whose text contains "||" matched with no referrer. For example, a "||" rule with
        // zero referrer entries returns false, but with one entry it returns true.
        return !(filter == null || (referrer.length == 0 && filter.getProperty("text").toString().contains("||"))) &&
                filter.getType() != Filter.Type.EXCEPTION;
    }

    /**
     * Because it is static final, it is set during class initialization, before buildAppInfo can
     * log with it.
     */
    private static final String logTag = SimpleNames.simpleNameOf(FilterManager.class);

}
