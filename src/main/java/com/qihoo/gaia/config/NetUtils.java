/*
 * buildAppDetailUrl appends id and src as query parameters to APP_DETAIL_URL, URL-encoding each as
 * UTF-8.
 */
package com.qihoo.gaia.config;

import java.net.URLEncoder;

/**
 * Addresses of pages and APIs outside the search: the audio pages whose background sound is
 * paused when the browser pauses, and the app detail API.
 */
public class NetUtils {

    public static final String AUDIO_PAGE_URL = "http://m.music.search.example/";
    public static final String AUDIO_PAGE_ALT_URL = "http://music.search.example/";
    public static final String APP_DETAIL_URL = "http://m.app.search.example/detail/info";

    /**
     * @param id  the app id
     * @param src the requesting source
     */
    public static String buildAppDetailUrl(String id, String src) {
        try {
            return APP_DETAIL_URL + "?id=" + URLEncoder.encode(id, "utf-8") + "&src=" + URLEncoder.encode(src, "utf-8");
        } catch (Exception e) {
            // Reached when encoding throws. A null id or src makes URLEncoder throw, and the
            // concatenation then writes it as the text "null".
            return APP_DETAIL_URL + "?id=" + id + "&src=" + src;
        }
    }
}
