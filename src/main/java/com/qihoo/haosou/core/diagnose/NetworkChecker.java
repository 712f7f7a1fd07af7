/*
 * Fills the result with the local address, DNS servers, gateway and network type read through one
 * NetworkInfoProvider, and stores a resolveHost lookup under external_dns, which is UnKnown when
 * resolution fails.
 */
package com.qihoo.haosou.core.diagnose;

import android.content.Context;

public class NetworkChecker implements DiagnoseManager.DiagnoseChecker {
    @Override
    public void check(Context context, String url, DiagnoseManager.DiagnoseResult result) {
        if (result != null) {
            NetworkInfoProvider networkInfoProvider = new NetworkInfoProvider(context);
            result.put("ip_address", networkInfoProvider.getIpAddress());
            result.put("dns", networkInfoProvider.getDns());
            result.put("gateway", networkInfoProvider.getGateway());
            result.put("network_type", networkInfoProvider.getNetworkType());
            result.put("external_dns", NetworkInfoProvider.resolveHost(""));
        }
    }
}
