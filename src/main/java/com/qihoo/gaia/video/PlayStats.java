/*
 * Builds a GET stats url for a video event and queues it on the shared Volley queue without
 * waiting. Replies and errors are ignored. recordTask, recordPlay and record all end in send,
 * which encodes the url and query and adds the tag constants and user info. The mode is an enum
 * name or TASK, both plain ASCII, and is sent without encoding.
 */
package com.qihoo.gaia.video;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.qihoo.gaia.QihooApplication;
import com.qihoo.haosou._public.funccount.UrlCount;
import com.qihoo.haosou._public.http.HttpManager;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.net.URLEncoder;

/**
 * Video play statistics, sent to the stats server.
 */
public class PlayStats {

    public static final String VIDEO_COUNT_URL = "http://stats.example/gaia_app/video.htm?";

    public enum DisplayMode {
        LOAD_PAGE, FULL_SCREEN
    }

    public static void recordTask(VideoPlayTask task) {
        if (task != null) {
            // A null task sends nothing. For a task the state is "task", try-out is off, and the
            // task type fills the query slot.
            send(task.getUrl(), "task", false, task.getType(), "TASK");
        }
    }

    public static void recordPlay(String url, boolean success, boolean canTryOut, String query, DisplayMode mode) {
        // success maps to state 1 or 0, and a null mode is sent as an empty value.
        send(url, success ? "1" : "0", canTryOut, query, mode == null ? "" : mode.name());
    }

    public static void record(String url, boolean success, boolean canTryOut, String query, DisplayMode mode) {
        // An alias of recordPlay taking the same arguments.
        recordPlay(url, success, canTryOut, query, mode);
    }

    static void send(String url, String state, boolean canTryOut, String query, String mode) {
        try {
            // Example: recordPlay("v", true, false, "q", FULL_SCREEN) gives url=v, then
            // HTTP_TAG_STATE with 1, &tryout=0, HTTP_TAG_QUERY with q and &mode=FULL_SCREEN,
            // followed by the user params.
            String countUrl = VIDEO_COUNT_URL + "url=" + enc(url) + UrlCount.HTTP_TAG_STATE + state
                    + "&tryout=" + (canTryOut ? 1 : 0) + UrlCount.HTTP_TAG_QUERY + enc(query)
                    + "&mode=" + mode + UrlCount.getUserInfoParam(QihooApplication.getInstance());
            // The empty listeners only satisfy StringRequest's constructor, so a failed send is
            // not logged here.
            HttpManager.getInstance().addToRequestQueue(new StringRequest(Request.Method.GET, countUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }));
        } catch (Exception e) {
            // Catches the encoding exception that enc declares. Nothing is queued in that case.
            LogUtil2.logException(e);
        }
    }

    private static String enc(String s) throws Exception {
        // Null becomes an empty value rather than the text "null".
        return URLEncoder.encode(s == null ? "" : s, "utf-8");
    }
}
