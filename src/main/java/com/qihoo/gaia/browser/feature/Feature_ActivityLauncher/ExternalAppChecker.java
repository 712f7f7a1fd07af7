/*
 * Decides whether a link leaves the WebView. openByIntent parses intent: urls, and openInApp
 * builds a VIEW intent for every other scheme. Both go through start, which launches only when
 * some activity resolves the intent. Each returns true only when an activity was actually started,
 * so false leaves the url to the WebView.
 */
package com.qihoo.gaia.browser.feature.Feature_ActivityLauncher;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.net.URISyntaxException;

/**
 * Hands urls that a page cannot show to the activity that handles them. Web urls and urls the
 * WebView shows itself are never handed on.
 */
public class ExternalAppChecker {

    /**
     * The url is lower-cased so that schemes such as HTTP: or Intent: match too. intent: is on the
     * list so that openInApp leaves those urls to openByIntent.
     */
    private static boolean isWebViewUrl(String url) {
        String u = url.toLowerCase();
        return u.startsWith("http:") || u.startsWith("https:") || u.startsWith("about:")
                || u.startsWith("javascript:") || u.startsWith("data:") || u.startsWith("file:")
                || u.startsWith("intent:");
    }

    private static boolean start(Activity activity, Intent intent) {
        // Resolving first avoids ActivityNotFoundException for a scheme that no installed app
        // handles. For example, a market: url on a device with no app for it returns false here.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            LogUtil2.logException(e);
            return false;
        }
    }

    /**
     * Schemes such as tel:, sms:, mailto:, market: or an app's own scheme, viewed by the app that
     * handles them.
     */
    public static boolean openInApp(Activity activity, String url) {
        // A url without a colon has no scheme, for example a relative path, so it is left to the
        // WebView.
        if (activity == null || TextUtils.isEmpty(url) || isWebViewUrl(url) || !url.contains(":")) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // BROWSABLE limits the match to activities that declare they may be opened from a link.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        return start(activity, intent);
    }

    /**
     * "intent:" urls, limited to browsable activities.
     */
    public static boolean openByIntent(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url) || !url.startsWith("intent:")) {
            return false;
        }
        try {
            // URI_INTENT_SCHEME reads the action, the package, the extras and the other intent
            // fields out of the url's #Intent;…;end fragment.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing the component and the selector means the url cannot name an exact target.
            // Only the category-filtered resolution in start chooses the activity.
            intent.setComponent(null);
            intent.setSelector(null);
            return start(activity, intent);
        } catch (URISyntaxException e) {
            return false;
        }
    }
}
