/*
 * A request keeps one option object and merges its maps into Volley's on each call. The merge
 * copies into a new HashMap, so neither input is changed, and added entries override base entries
 * with the same key.
 */
package com.qihoo.haosou._public.http;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * Extra headers and params that a request adds to those Volley gives it.
 */
public class MSearchRequestOption {

    public enum HttpMethod {
        /**
         * Each constant holds the matching Volley Request.Method int, read back through getvalue.
         */
        GET(Request.Method.GET), POST(Request.Method.POST);

        private final int value;

        HttpMethod(int value) {
            this.value = value;
        }

        public int getvalue() {
            return value;
        }
    }

    private final Map<String, String> headers = new HashMap<String, String>();
    private final Map<String, String> params = new HashMap<String, String>();

    public void Addheader(String key, String value) {
        // Adding a key again replaces its value.
        headers.put(key, value);
    }

    /** The given headers (which may be read-only) plus the added ones. */
    public Map<String, String> getHeaders(Map<String, String> base) {
        return merge(base, headers);
    }

    /** The given params (which may be null) plus the added ones. */
    public Map<String, String> getParams(Map<String, String> base) {
        // With no extra params, the base map itself is returned uncopied, and it may be null.
        // Otherwise the result is a new merged map.
        return params.isEmpty() ? base : merge(base, params);
    }

    private static Map<String, String> merge(Map<String, String> base, Map<String, String> extra) {
        Map<String, String> result = new HashMap<String, String>();
        if (base != null) {
            result.putAll(base);
        }
        // Extras go in last and win: base {a=1} with extra {a=2} gives {a=2}.
        result.putAll(extra);
        return result;
    }
}
