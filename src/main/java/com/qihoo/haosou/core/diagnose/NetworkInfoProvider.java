/*
 * Reads the device's connection details for the diagnose report. The constructor captures the
 * Wi-Fi DHCP info and the network type once. Each getter branches on that type: DHCP values on
 * WIFI, shell commands on other known types, and UnKnown when the type is UnKnown or null because
 * the constructor swallowed an error.
 */
package com.qihoo.haosou.core.diagnose;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.qihoo.haosou.msearchpublic.util.NetworkUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetworkInfoProvider {
    private Context context;
    private String networkType;
    private WifiManager wifiManager;
    private DhcpInfo dhcpInfo;

    public NetworkInfoProvider(Context context) {
        this.context = context;

        try {
            wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
            dhcpInfo = wifiManager.getDhcpInfo();

            networkType = NetworkUtil.getNetworkType(this.context);
        } catch (Exception e) {
        }
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getIpAddress() {
        String ip = "UnKnown";
        if(networkType == null) return ip;

        if (networkType.equals("WIFI"))
            ip = intToIp(dhcpInfo.ipAddress);
        else if (!networkType.equals("UnKnown")) {
            ip = CommandUtils.getNetworkName();
        }
        return ip;
    }

    public String getGateway() {
        String gateway = "UnKnown";
        if(networkType == null) return gateway;
        if (networkType.equals("WIFI")) {
            gateway = intToIp(dhcpInfo.gateway);
        } else if (!networkType.equals("UnKnown")) {
            gateway = "";
        }
        return gateway;
    }

    /**
     * Joins net.dns1 and net.dns2 as "dns1,dns2"; when only dns2 is set it is returned alone, and
     * UnKnown comes back when neither is set or the type is unknown.
     */
    public String getDns() {
        String dns = "UnKnown";
        if(networkType == null) return dns;
        if (!networkType.equals("UnKnown")) {
            dns = CommandUtils.getSystemProperty("net.dns1");
            if (dns == null || dns.equals("")) {
                dns = "UnKnown";
            }
            String dns2 = CommandUtils.getSystemProperty("net.dns2");
            if (dns2 != null && !dns2.equals("")) {
                if (dns.equals("UnKnown")) {
                    dns = dns2;
                } else {
                    dns = dns + "," + dns2;
                }
            }
        }

        return dns;
    }

    /**
     * Primary DNS only, usable without a Context or network type.
     */
    public static String getSystemDns() {
        String systemDns = CommandUtils.getSystemProperty("net.dns1");
        if (systemDns == null || systemDns.equals("")) {
            systemDns = "UnKnown";
        }
        return systemDns;
    }

    /**
     * DhcpInfo keeps the first octet in the low byte, so bytes are printed lowest first:
     * 0x0100A8C0 gives 192.168.0.1.
     */
    private String intToIp(int intValue) {
        StringBuffer sb = new StringBuffer();
        sb.append(intValue & 0xff).append(".");
        sb.append((intValue >> 8) & 0xff).append(".");
        sb.append((intValue >> 16) & 0xff).append(".");
        sb.append((intValue >> 24) & 0xff);
        return sb.toString();
    }

    /**
     * Resolves through InetAddress and returns the address as text, or UnKnown when the name
     * cannot be resolved.
     */
    public static String resolveHost(String host) {
        String ip = "UnKnown";
        try {
            InetAddress address = InetAddress.getByName(host);
            ip = address.getHostAddress();
        } catch (UnknownHostException e) {
        }
        return ip;
    }

}
