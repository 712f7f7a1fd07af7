/*
 * A singleton that holds one pending app uri. startDownload records the uri and starts the apk
 * download. The package-added receiver, active between register and unregister, opens that uri on
 * the next install of any package and then clears it.
 */
package com.qihoo.gaia.favorite;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.gaia.download.DownloadHelper;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

/**
 * Downloads the apk of an app a page asks for (JsNovel) and, once a package is installed while
 * the browser is registered, opens the app through the uri the page gave.
 */
public class DownloadController {

    private static DownloadController instance;
    private Context context;
    /**
     * Only the latest startDownload's uri is kept, so a new request replaces one not yet opened.
     */
    private String pendingAppUri;

    private final BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // Installs that arrive with no pending uri are ignored.
            if (TextUtils.isEmpty(pendingAppUri)) {
                return;
            }
            try {
                Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(pendingAppUri));
                open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                c.startActivity(open);
                // The uri is cleared only after startActivity succeeds, so a failed open leaves it
                // for the next install.
                pendingAppUri = null;
            } catch (Exception e) {
                LogUtil2.logException(e);
            }
        }
    };

    public static synchronized DownloadController getInstance() {
        if (instance == null) {
            instance = new DownloadController();
        }
        return instance;
    }

    public void register(Activity activity) {
        // A second register without unregister is ignored, so the receiver is never registered
        // twice.
        if (context != null) {
            return;
        }
        context = activity.getApplicationContext();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        context.registerReceiver(installReceiver, filter);
    }

    public void unregister(Activity activity) {
        if (context != null) {
            try {
                context.unregisterReceiver(installReceiver);
            } catch (IllegalArgumentException e) {
                LogUtil2.logException(e);
            }
            context = null;
        }
    }

    public boolean startDownload(Context ctx, String apkUrl, String appUri) {
        if (TextUtils.isEmpty(apkUrl)) {
            return false;
        }
        // The uri is stored before the download starts, and it stays even if downloadFile returns
        // false.
        pendingAppUri = appUri;
        return DownloadHelper.downloadFile(ctx, apkUrl, "", null, null, 0, null, null);
    }
}
