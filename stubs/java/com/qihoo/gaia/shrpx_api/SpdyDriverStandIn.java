package com.qihoo.gaia.shrpx_api;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native save-flow proxy (libshrpx.so, behind SpdyDriver's native methods), which
 * can't load on this machine. InitShrpxTask installs it in SpdyDriverHolder when the library fails
 * to load. It keeps what the app sets (black list, WebP quality, user source, mid) and starts no
 * proxy: no traffic passes through it, so its flow counters stay at zero.
 */
public class SpdyDriverStandIn extends SpdyDriver {

    public final List<String> blackList = new ArrayList<String>();
    public String listenPort;
    public String webpQuality;
    public String userSource;
    public String mid;
    private final long[] flow = new long[2];

    @Override
    public void initProxy(String ip, String port, String frontEndServer, String frontEndPort,
                          String userSource, int webpFlag) {
        listenPort = port;
        this.userSource = userSource;
    }

    @Override
    public void addBlackList(String url) {
        blackList.add(url);
    }

    @Override
    public void setWebpQuality(String quality) {
        webpQuality = quality;
    }

    @Override
    public void setUserSource(String firstfrom) {
        userSource = firstfrom;
    }

    @Override
    public long[] getFlowStats() {
        return flow.clone();
    }

    @Override
    public void setMid(String mid) {
        this.mid = mid;
    }
}
