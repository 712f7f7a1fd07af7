/*
 * Mutable public statics for the search host (defaultBaseUrl keeps its initial value), a path
 * template with two %s slots, the Im url, a blocked-page message and a debug switch.
 */
package com.qihoo.haosou.msearchpublic.endpoint;

/**
 * Search url
 */
public class SearchConfig {
    public static String baseUrl = "http://tansuo.acme.example";
    public static String searchPath = "/s?q=%s&src=%s&gaia_app=1";
    /**
     * Im向服务器发请求的url
     */
    public static String imUrl = "http://im.acme.example/e?bawdry=";
    public static String blockedMessage = "可能是非法网址";
    public static String defaultBaseUrl = "http://tansuo.acme.example";
    public static int serviceStartSeconds = 0;

    /**
     * The variable to enable debug mode
     */
    public static boolean debugEnabled = false;
}
