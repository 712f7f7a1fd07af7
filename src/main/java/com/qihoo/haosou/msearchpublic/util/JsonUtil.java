/*
 * Reads a colour from JSON leniently, falling back to the caller's default on any absent or
 * unparsable value.
 */
package com.qihoo.haosou.msearchpublic.util;

import android.graphics.Color;
import android.text.TextUtils;

import org.json.JSONObject;

public class JsonUtil {

    /** A colour given as "#rrggbb" / "#aarrggbb" (or a number) under key, else def. */
    public static int optColor(JSONObject json, String key, int def) {
        if (json == null || !json.has(key)) {
            return def;
        }
        String value = json.optString(key, "").trim();
        if (TextUtils.isEmpty(value)) {
            return def;
        }
        try {
            if (value.startsWith("#")) {
                return Color.parseColor(value);
            }
            // "0xFF0000FF" parses as hex 4278190335, and the int cast keeps its bits, giving the
            // same colour as "#FF0000FF"; plain digits are read as decimal.
            return (int) Long.parseLong(value.startsWith("0x") ? value.substring(2) : value,
                    value.startsWith("0x") ? 16 : 10);
        } catch (Exception e) {
            return def;
        }
    }
}
