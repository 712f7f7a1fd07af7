/*
 * Decides from the server config which page URLs the video plugin handles, and keeps a
 * process-wide set of pre-played URLs. findWebsite and skipsPluginCheck read the config from the
 * application on every call. They test URLs with matches, which treats each pattern as a regex
 * searched anywhere in the URL. markPrePlayed fills the set that shouldIgnore reads. report and
 * load only forward load results to PlayStats.
 */
package com.qihoo.gaia.video;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.bean.MsoConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Which pages the video plugin handles, from the server config (video_websites,
 * nonplugin_video_sites), and the load statistics of video pages.
 */
public class VideoLoader {

    public enum LoadType {
        LOAD_PAGE, SEARCH_RESULT
    }

    /**
     * Static and shared across threads, hence the synchronized wrapper; entries are added by
     * markPrePlayed and never removed in this class.
     */
    private static final Set<String> prePlayed = Collections.synchronizedSet(new HashSet<String>());

    /**
     * success is sent as "1" or "0"; a null type is sent as an empty string instead of an enum
     * name.
     */
    public static void report(String url, boolean success, boolean canTryOut, String query, LoadType type) {
        PlayStats.send(url, success ? "1" : "0", canTryOut, query, type == null ? "" : type.name());
    }

    public static void load(String url, boolean success, boolean canTryOut, String query, LoadType type) {
        report(url, success, canTryOut, query, type);
    }

    /** The configured video website whose pattern matches the url, or null. */
    public static MsoConfig.VideoWebsite findWebsite(String url) {
        MsoConfig cfg = QihooApplication.getInstance().getMsoConfig();
        // An empty url, a missing config or a missing site list gives null, so callers must
        // null-check the result.
        if (TextUtils.isEmpty(url) || cfg == null || cfg.getVideo_websites() == null) {
            return null;
        }
        // The first match in config order wins; null entries are skipped.
        for (MsoConfig.VideoWebsite site : cfg.getVideo_websites()) {
            if (site != null && matches(site.getPattern(), url)) {
                return site;
            }
        }
        return null;
    }

    /** Pages that play without the plugin on this Android version. */
    public static boolean skipsPluginCheck(String url) {
        MsoConfig cfg = QihooApplication.getInstance().getMsoConfig();
        if (TextUtils.isEmpty(url) || cfg == null || cfg.getNonplugin_video_sites() == null) {
            return false;
        }
        for (MsoConfig.NonPluginVideoSite site : cfg.getNonplugin_video_sites()) {
            // An entry applies only when the running SDK is at least its minSdkVer; e.g. minSdkVer
            // 19 skips the entry on SDK 18.
            if (site == null || Build.VERSION.SDK_INT < site.getMinSdkVer()) {
                continue;
            }
            // Either a non-empty prefix match or a regex match is enough, so an entry may set just
            // one of the two.
            if ((!TextUtils.isEmpty(site.getUrlStart()) && url.startsWith(site.getUrlStart()))
                    || matches(site.getUrlPattern(), url)) {
                return true;
            }
        }
        return false;
    }

    /** Empty urls and pages already handed to the player by a pre-play. */
    public static boolean shouldIgnore(String url) {
        // Also true for null or empty urls, so callers need no empty check of their own.
        return TextUtils.isEmpty(url) || prePlayed.contains(url);
    }

    public static void markPrePlayed(String url) {
        if (!TextUtils.isEmpty(url)) {
            prePlayed.add(url);
        }
    }

    /** Query parameters of the url, values as they stand in it. */
    public static Map<String, String> parseUrlParams(String url) {
        Map<String, String> params = new HashMap<String, String>();
        if (TextUtils.isEmpty(url)) {
            return params;
        }
        // The encoded query keeps percent escapes, so values come back undecoded; e.g. q=a%20b
        // yields "a%20b". A url without a query gives an empty map.
        String query = Uri.parse(url).getEncodedQuery();
        if (query == null) {
            return params;
        }
        // A later duplicate key overwrites an earlier one. An item without '=' maps to "". Only
        // the first '=' splits, so "k=a=b" gives k -> "a=b".
        for (String item : query.split("&")) {
            int eq = item.indexOf('=');
            if (eq < 0) {
                params.put(item, "");
            } else {
                params.put(item.substring(0, eq), item.substring(eq + 1));
            }
        }
        return params;
    }

    /**
     * An empty or null pattern never matches. find() searches, so a pattern hits anywhere in the
     * url unless it is anchored.
     */
    private static boolean matches(String pattern, String url) {
        if (TextUtils.isEmpty(pattern)) {
            return false;
        }
        try {
            return Pattern.compile(pattern).matcher(url).find();
        } catch (Exception e) {
            return false;
        }
    }
}
