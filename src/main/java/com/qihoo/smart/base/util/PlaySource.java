/*
 * Builds the JSON strings given to the native player. There are two shapes: one with a single
 * "path", and one with a "segments" array plus the "offset" to start at. Both always carry a
 * "headers" object.
 */
package com.qihoo.smart.base.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The play source handed to the native player as JSON: a single path, or a list of segments
 * with the one to start at, each with the request headers.
 */
public class PlaySource {

    public static String build(String path, Map<String, String> headers) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("path", path);
        obj.put("headers", headers(headers));
        return obj.toString();
    }

    /**
     * Example: segments {"a", "b"}, offset 1 and null headers give segments ["a","b"], offset 1
     * and headers {}.
     */
    public static String build(String[] segments, int offset, Map<String, String> headers) throws JSONException {
        JSONObject obj = new JSONObject();
        JSONArray list = new JSONArray();
        for (String s : segments) {
            list.put(s);
        }
        obj.put("segments", list);
        obj.put("offset", offset);
        obj.put("headers", headers(headers));
        return obj.toString();
    }

    /**
     * A null map gives an empty object, so the "headers" key is present in every result; org.json
     * drops an entry whose value is null.
     */
    private static JSONObject headers(Map<String, String> headers) throws JSONException {
        JSONObject obj = new JSONObject();
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                obj.put(e.getKey(), e.getValue());
            }
        }
        return obj;
    }
}
