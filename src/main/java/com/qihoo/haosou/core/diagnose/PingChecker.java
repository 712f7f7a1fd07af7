/*
 * Pings the host four times and stores a "ping host" header followed by the command output under
 * ping; empty hosts are skipped.
 */
package com.qihoo.haosou.core.diagnose;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

public class PingChecker implements DiagnoseManager.DiagnoseChecker {
    private String buildPing(String url) {
        StringBuffer sb = new StringBuffer();
        sb.append("ping ").append(url).append("\n");
        sb.append("\n");
        String ret = "UnKnown";
        StringBuffer sbOut = new StringBuffer();
        try {
            // Output is kept only when ping exits with status 0; a non-zero exit gives UnKnown,
            // and an exception is replaced by its type name.
            if (CommandUtils.ping(url, 4, sbOut)) {
                ret = sbOut.toString();
            }
        } catch (IOException e) {
            ret = "IOException";
            e.printStackTrace();
        } catch (InterruptedException e) {
            ret = "InterruptedException";
            e.printStackTrace();
        }
        sb.append(ret);
        return sb.toString();
    }

    @Override
    public void check(Context context, String url, DiagnoseManager.DiagnoseResult result) {
        if (result != null && !TextUtils.isEmpty(url)) {
            result.put("ping", buildPing(url));
        }
    }
}
