/*
 * init hands the application context, not the caller's context, to AppPackageCache.refreshAsync.
 */
package com.qihoo.haosou.jump;

import android.content.Context;

/**
 * Starts the jump code: builds the installed-package list the open-in-app script hands to pages.
 */
public class JumpHelper {

    public static void init(Context context) {
        AppPackageCache.refreshAsync(context.getApplicationContext());
    }
}
