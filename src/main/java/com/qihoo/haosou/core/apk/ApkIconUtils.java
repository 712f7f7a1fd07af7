/*
 * Loads the launcher icon of an APK file that is not installed, and falls back to the system
 * default activity icon when the archive yields no application info.
 */
package com.qihoo.haosou.core.apk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class ApkIconUtils {

    /** The icon of an APK file not installed; the system default icon when it cannot be read. */
    public static Drawable getApkIcon(Context context, String path) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(path, 0);
        if (info != null && info.applicationInfo != null) {
            ApplicationInfo app = info.applicationInfo;
            // loadIcon reads resources through these paths, so both point at the archive itself.
            app.sourceDir = path;
            app.publicSourceDir = path;
            return app.loadIcon(pm);
        }
        return pm.getDefaultActivityIcon();
    }
}
