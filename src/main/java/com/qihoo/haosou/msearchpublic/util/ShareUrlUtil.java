/*
 * Reads and rewrites a URL's query by plain string splitting on '?', '#', '&' and '='.
 * parseQueryParams is the one parser behind getParam and the aliases. setQueryParam is the one
 * writer behind the add and append aliases, and it keeps any fragment at the end.
 */
package com.qihoo.haosou.msearchpublic.util;

import android.net.Uri;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads and sets the query parameters of a URL. Parsed values stay encoded as in the URL.
 */
public class ShareUrlUtil {

    /** name=value pairs of the query (between '?' and '#'). */
    public static Map<String, String> parseQueryParams(String url) {
        Map<String, String> params = new HashMap<String, String>();
        // Null, empty or '?'-less input gives an empty map that the caller can modify, never null.
        if (TextUtils.isEmpty(url) || url.indexOf('?') < 0) {
            return params;
        }
        // Only the first '?' splits; any later '?' stays inside a name or value.
        String query = url.substring(url.indexOf('?') + 1);
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        // For "a=1&&b&a=2" the empty piece is skipped, b maps to "", and a ends up as "2", because
        // a later duplicate overwrites an earlier one.
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            if (eq < 0) {
                params.put(pair, "");
            } else {
                // The split is at the first '=', so "k=x=y" maps k to "x=y".
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }

    public static Map<String, String> parseParams(String url) {
        return parseQueryParams(url);
    }

    public static Map<String, String> parseUrlParams(String url) {
        return parseQueryParams(url);
    }

    public static Map<String, String> getUrlParams(String url) {
        return parseQueryParams(url);
    }

    /** The value of key, or "" when absent. */
    public static String getParam(String url, String key) {
        String value = parseQueryParams(url).get(key);
        return value == null ? "" : value;
    }

    /** The path of the URL, without query and fragment ("" when there is none). */
    public static String getUrlPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String path = Uri.parse(url).getPath();
        return path == null ? "" : path;
    }

    /** url with key set to value: replaced when present, else appended. */
    public static String setQueryParam(String url, String key, String value) {
        if (url == null) {
            return null;
        }
        // The fragment is cut off first so the new pair lands in the query, then it is appended
        // back unchanged.
        String fragment = "";
        int hash = url.indexOf('#');
        if (hash >= 0) {
            fragment = url.substring(hash);
            url = url.substring(0, hash);
        }
        String encoded;
        try {
            // A null value makes encode throw; the catch then keeps the raw value, and append
            // writes null as the text "null". Only the value is encoded, never the key.
            encoded = URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            encoded = value;
        }
        int q = url.indexOf('?');
        StringBuilder sb = new StringBuilder(q < 0 ? url : url.substring(0, q));
        char sep = '?';
        if (q >= 0) {
            for (String pair : url.substring(q + 1).split("&")) {
                // Drops every existing pair for this key, bare or with a value, so duplicates
                // collapse into one pair at the end. For example, setting a=9 on "x?a=1&b=2&a=3#f"
                // gives "x?b=2&a=9#f".
                if (pair.length() == 0 || pair.equals(key) || pair.startsWith(key + "=")) {
                    continue;
                }
                sb.append(sep).append(pair);
                sep = '&';
            }
        }
        sb.append(sep).append(key).append('=').append(encoded);
        return sb.append(fragment).toString();
    }

    public static String addQueryParam(String url, String key, String value) {
        return setQueryParam(url, key, value);
    }

    public static String addUrlParam(String url, String key, String value) {
        return setQueryParam(url, key, value);
    }

    public static String appendParam(String url, String key, String value) {
        return setQueryParam(url, key, value);
    }
}
