/*
 * GetWeather builds a GET url from the place key and text, queues a Volley StringRequest through
 * HttpManager and returns at once. The callback later gets exactly one onSuccess or onFailure. A
 * body that Gson cannot parse, or that parses to null, counts as a failure, with the raw body in
 * the message.
 */
package com.qihoo.haosou._public.weather;

import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.qihoo.haosou._public.http.HttpManager;

/**
 * Asks the weather service for the weather of a place.
 */
public class QihooWeather {
    public static final String WEATHER_URL = "http://weather.example/weather";

    public interface WeatherCallBack {
        void onSuccess(QihooWeatherInfo info);

        void onFailure(String info);
    }

    /**
     * key is the place key (province, city and district run together), locationText the
     * "province|city|district" text; extra is sent along when not empty.
     */
    public void GetWeather(String key, String locationText, String extra, final WeatherCallBack callBack) {
        // Uri.Builder encodes each value, so key "k" and text "a|b|c" become key=k&loc=a%7Cb%7Cc.
        Uri.Builder builder = Uri.parse(WEATHER_URL).buildUpon()
                .appendQueryParameter("key", key)
                .appendQueryParameter("loc", locationText);
        // A null or empty extra leaves the parameter out.
        if (extra != null && extra.length() > 0) {
            builder.appendQueryParameter("extra", extra);
        }
        StringRequest request = new StringRequest(builder.build().toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                QihooWeatherInfo info = null;
                try {
                    // Gson returns null for an empty body and throws on malformed JSON; both end
                    // in onFailure. Fields the JSON lacks stay null without causing a failure.
                    info = new Gson().fromJson(response, QihooWeatherInfo.class);
                } catch (Exception e) {
                    // reported below
                }
                if (info != null) {
                    callBack.onSuccess(info);
                } else {
                    callBack.onFailure("bad weather data: " + response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A null error is reported as the text "null".
                callBack.onFailure(String.valueOf(error));
            }
        });
        HttpManager.getInstance().addToRequestQueue(request);
    }
}
