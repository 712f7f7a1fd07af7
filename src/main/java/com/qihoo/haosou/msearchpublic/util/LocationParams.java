/*
 * Builds an encrypted location parameter for requests. The plain string n=<network type>, plus
 * &x=<longitude>&y=<latitude> when a location is known, is encrypted with AES/CBC/PKCS5Padding
 * under a key and IV taken from fixed string literals, then encoded as URL-safe Base64.
 * buildEncryptedPoi reads the shared AppConstants.LOCATION_INFO and returns a query fragment,
 * while encryptLocation takes the location as an argument and returns the same two values in a
 * map.
 */
package com.qihoo.haosou.msearchpublic.util;

import android.content.Context;
import android.util.Base64;

import com.amap.api.location.AMapLocation;
import com.qihoo.haosou._public.app.AppContextHolder;
import com.qihoo.haosou.constants.AppConstants;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LocationParams {
    public static String buildEncryptedPoi() {
        Context context = AppContextHolder.getContext();
        String netType = NetworkUtil2.getNetworkType(context);
        String locStr = String.format("n=%s", netType);
        AMapLocation location = AppConstants.LOCATION_INFO;
        if (location != null) {
            // %f writes six decimals in the default locale, so a longitude of 116.4 becomes
            // 116.400000.
            locStr += String.format("&x=%f&y=%f", location.getLongitude(), location.getLatitude());
        }
        StringBuffer sb = new StringBuffer();
        try {
            byte[] loc = locStr.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(), "AES");
            IvParameterSpec iv = new IvParameterSpec("YOUR_IV_16_BYTES".getBytes());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            byte[] encrypted = cipher.doFinal(loc, 0, loc.length);

            // poi_len is the length of the plaintext bytes, not of the ciphertext: "n=wifi" gives
            // 6, while PKCS5 padding makes the ciphertext 16 bytes.
            sb.append("&poi_len=");
            sb.append(loc.length);
            sb.append("&poi=");

            String poi = android.util.Base64.encodeToString(encrypted, android.util.Base64.URL_SAFE);
            if (poi != null) {
                // trim removes the line break that Base64 adds at the end under these flags.
                poi = poi.trim();
                sb.append(poi);
            }
        } catch (Exception e) {
            // Any cipher failure returns "", so the caller adds no poi parameters at all.
            LogUtil2.logException(e);
            return "";
        }
        return sb.toString();
    }

    public static Map<String,String> encryptLocation(AMapLocation location) {
        Context context = AppContextHolder.getContext();
        String netType = NetworkUtil2.getNetworkType(context);
        String locStr = String.format("n=%s", netType);
        if (location != null) {
            locStr += String.format("&x=%f&y=%f", location.getLongitude(), location.getLatitude());
        }
        try {
            byte[] loc = locStr.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(), "AES");
            IvParameterSpec iv = new IvParameterSpec("YOUR_IV_16_BYTES".getBytes());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            byte[] encrypted = cipher.doFinal(loc, 0, loc.length);
            String poi = android.util.Base64.encodeToString(encrypted, android.util.Base64.URL_SAFE);
            if (poi != null) {
                poi = poi.trim();
                Map<String, String> map = new HashMap<String, String>();
                map.put("poi_len", "" + loc.length);
                map.put("poi", poi);
                return map;
            }
        } catch (Exception e) {
            LogUtil2.logException(e);
        }
        // null when encryption throws, so callers must check before reading the map.
        return null;
    }
}
