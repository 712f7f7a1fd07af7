/*
 * Builds an nslookup-style text block from the system's primary DNS server and the address the
 * host resolves to, and stores it under nslookup.
 */
package com.qihoo.haosou.core.diagnose;

import android.content.Context;

public class NslookupChecker implements DiagnoseManager.DiagnoseChecker{
    /**
     * The lookup goes through the platform resolver, not through the listed server, and a failed
     * lookup shows as UnKnown.
     */
    private String buildNslookup(String url) {
        StringBuffer sb = new StringBuffer();
        sb.append("");
        sb.append("UnKnown");
        sb.append("\n");
        sb.append("Address: ").append(NetworkInfoProvider.getSystemDns());
        sb.append("\n");
        sb.append("");
        sb.append("\n");
        sb.append("").append(url);
        sb.append("\n");
        sb.append("Address: ").append(NetworkInfoProvider.resolveHost(url));
        sb.append("\n");

        return sb.toString();
    }

    @Override
    public void check(Context context, String url, DiagnoseManager.DiagnoseResult result) {
        if (result != null) {
            result.put("nslookup", buildNslookup(url));
        }
    }
}
