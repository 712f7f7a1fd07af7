/*
 * Sends GET requests about the user's labels through HttpManager's shared Volley queue and hands
 * each JSON reply to the caller's listeners. Every public call goes through get. refreshIfStale is
 * the exception: it supplies its own listeners, stores the reply as the cached label list and
 * records today's date, so later calls that day return at once.
 */
package com.qihoo.gaia.favorite;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.qihoo.gaia.config.AppSettings;
import com.qihoo.gaia.intent.GaiaUrls;
import com.qihoo.haosou._public.http.HttpManager;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Calls of the feed API about the user's labels (subscriptions).
 */
public class RemoteApiClient {

    private static RemoteApiClient instance;

    /**
     * Created lazily under the class lock, so concurrent first calls still share one instance. The
     * client keeps no state of its own.
     */
    public static synchronized RemoteApiClient getInstance() {
        if (instance == null) {
            instance = new RemoteApiClient();
        }
        return instance;
    }

    /**
     * The labels the user has subscribed to.
     */
    public void fetchLabels(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        get(GaiaUrls.itemsUrl(1, 1), listener, errorListener);
    }

    /**
     * Subscribes to the labels of addList and drops those of delList (comma-separated ids, either
     * may be "").
     */
    public void sendRequest(String addList, String delList, Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener) {
        get(GaiaUrls.operateItemsUrl(addList, delList), listener, errorListener);
    }

    /**
     * Refreshes the cached channel list of the label manager (AppSettings labels) once a day.
     */
    public void refreshIfStale() {
        // An eight-digit year-month-day string in the device's time zone. The fixed Locale.US
        // keeps the digits ASCII whatever the user's locale, so the comparison with the stored key
        // stays stable.
        final String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        // The strings match only after a refresh has succeeded today, because the date is written
        // only in onResponse. A failed request leaves the old date, so the next call tries again.
        if (today.equals(AppSettings.getString("labels_refresh_date"))) {
            return;
        }
        get(GaiaUrls.listItemsUrl(0), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The labels are stored before the date. If the process dies between the two
                // steps, the only cost is one extra refresh, never a stale list marked fresh.
                AppSettings.setLabelsStr(response.toString());
                AppSettings.putString("labels_refresh_date", today);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    private void get(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The (JSONObject) null cast chooses the constructor that takes a request body, here none.
        // A bare null would be ambiguous between the String and JSONObject overloads.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, listener, errorListener);
        HttpManager.getInstance().addToRequestQueue(request);
    }
}
