/*
 * Owns one local proxy per process: getInstance creates it with the application context, and
 * startProxy picks a free local port from 8000 upward and starts the native proxy once. The
 * remaining methods pass blacklist, webp quality, user source, mid and traffic queries through to
 * the shared SpdyDriver. Webp quality is also saved in default shared preferences, so
 * getWebpQuality returns it without asking the native side.
 */
package com.qihoo.gaia.shrpx_api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.qihoo.haosou.msearchpublic.util.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.UnknownHostException;

/**
 * 该类提供proxy启动接口，设置黑名单接口、获取流量接口等，并且保存webp 质量等信息
 * 该类使用单例模式
 */
public class ProxyManager {
    private static Context appContext;

    private volatile boolean running = false; 
    private volatile int port;

    private static ProxyManager instance = null;

    private ProxyManager(Context context) {
        // Only the application context is kept, so the caller's own context is not held by the
        // singleton.
        appContext = context.getApplicationContext();
    }

    public static synchronized ProxyManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProxyManager(context);
        }
        return instance;
    }

    /**
     * 发现可用端口 - 本机连接端口， 默认从8000开始
     * @return port     端口
     */
    private int findFreePort() {
        // Each candidate is bound and closed at once; an IOException, such as a port in use, moves
        // on to the next number, with no upper limit.
        for (int port = 8000; ; port++) {
            ServerSocket s = null;
            try {
                s = new ServerSocket(port);
                s.close();
                return port;
            } catch (UnknownHostException e) {
                Log.e("Test Port", e.toString());
                return port;
            } catch (IOException e) {
                Log.d("Test Port", e.toString());
            }
        }
    }

    /**
     * 启动代理
     * @param useHttps  https 还是http
     */
    public synchronized void startProxy(boolean useHttps) {
        if (!running) {
            // Front-end port of the remote server: 443 for https, 80 for http.
            String proxyPort = useHttps ? "443" : "80";
            port = findFreePort();
            // Listens on the loopback address at the free port with an empty user source and webp
            // flag 1; the real user source is set right after.
            SpdyDriverHolder.driver.initProxy("127.0.0.1", String.valueOf(port), "proxy.search.example", proxyPort, "", 1);
            setUserSource(appContext.getClass().getName());
            // Set only after initialisation; later calls while running do nothing, and
            // FlowStatsTask checks this flag before reading counters.
            running = true;
            Log.d("Shrpx", "ShrpxProxy started");
        }
    }

    /**
     * Get the port proxy is listening on.
     * @return int
     */
    public int getPort() {
        return port;
    }

    /**
     * Whether the proxy has been started.
     */
    public synchronized boolean isRunning() {
        return running;
    }

    /**
     * Add url to proxy's black list.
     * @param url String
     */
    public void addBlackList(String url) {
        SpdyDriverHolder.driver.addBlackList(url);
    }

    /**
     * 修改代理的webp质量
     * @param quality String
     */
    public void applyWebpQuality(String quality) {
    	SpdyDriverHolder.driver.setWebpQuality(quality);
    }

    private void setUserSource(String userSource) {
    	SpdyDriverHolder.driver.setUserSource(userSource);
    }

    /**
     * Get the flow statistics of proxy.
     * @return long[]
     */
    public long[] getFlowStats() {
        return SpdyDriverHolder.driver.getFlowStats();
    }

    /**
     * 获取webp的质量
     * @return String
     */
    public String getWebpQuality() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        return prefs.getString("webp_quality", "normal");
    }

    /**
     * 设置WebP的质量
     * @param quality String
     */
    public void setWebpQuality(String quality) {
        // Applied to the native proxy first, then saved so getWebpQuality reflects it.
        applyWebpQuality(quality);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        prefs.edit().putString("webp_quality", quality).commit();
    }

    public void setMid(String mid) {
        SpdyDriverHolder.driver.setMid(mid);
    }
}
