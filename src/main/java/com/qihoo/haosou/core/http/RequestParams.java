/*
 * Collects query parameters in insertion order and joins them into one URL-encoded query string.
 */
package com.qihoo.haosou.core.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Query parameters of a FinalHttp GET, kept in insertion order.
 */
public class RequestParams {
    protected final Map<String, String> params = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        // Null keys or values are dropped silently; putting a key again replaces its value but
        // keeps its first position.
        if (key != null && value != null) {
            params.put(key, value);
        }
    }

    /** "k1=v1&k2=v2", each part URL-encoded as UTF-8. */
    public String getParamString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Example: q set to "a b" and n to "1" give q=a+b&n=1, and no parameters give an
                // empty string.
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
