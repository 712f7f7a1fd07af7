/*
 * Adds nothing; its private constructor only forwards to ConnectivityMonitor's.
 */
package com.qihoo.haosou._public.network;

import android.content.Context;

/**
 * The ConnectivityMonitor, under the name the progress bar uses.
 */
public class NetworkStateMonitor extends ConnectivityMonitor {
    private NetworkStateMonitor(Context ctx) {
        super(ctx);
    }
}
