/*
 * Runs a Traceroute for a non-empty host and stores its text report under traceroute, blocking the
 * diagnose thread for the whole trace.
 */
package com.qihoo.haosou.core.diagnose;

import android.content.Context;
import android.text.TextUtils;

public class TracerouteChecker implements DiagnoseManager.DiagnoseChecker {
    @Override
    public void check(Context context, String url, DiagnoseManager.DiagnoseResult result) {
        if (result != null && !TextUtils.isEmpty(url)) {
            Traceroute traceroute = new Traceroute();
            result.put("traceroute", traceroute.trace(context, url));
        }
    }
}
