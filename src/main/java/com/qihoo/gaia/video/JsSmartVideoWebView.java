/*
 * JavaScript bridge that lets a page in the given WebView read the device manufacturer, write log
 * lines, fetch a URL and report a video it can play. The main path is play_source: it parses the
 * page's JSON, picks a stream URL, then posts to the WebView's thread. There it reads and
 * URL-encodes the current page URL and hands everything to SmartVideoManager's play queue. mSet
 * and mWebView are the only state shared across calls.
 */
package com.qihoo.gaia.video;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.qihoo.gaia.intent.BaseJsInterface;
import com.qihoo.haosou.msearchpublic.util.Log;
import com.qihoo.smart.videoplayer.VideoUtils;

import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsSmartVideoWebView extends BaseJsInterface {

    public static final String INTERFACE_NAME = "__qihoo_smart_video";

    private static final String TAG = "JsSmartVideoWebView";

    /**
     * A raw JSON string found in this set makes play_source do nothing; matching is exact string
     * equality.
     */
    private Set<String> mSet = new HashSet<String>();
    private WebView mWebView = null;

    public JsSmartVideoWebView(WebView wv) {
        mWebView = wv;
    }

    @JavascriptInterface
    public String get_manufacturer() {
        String result = "";
        try {
            result = android.os.Build.MANUFACTURER;
        } catch (Exception e) {
            // ignore
        }

        // Gives the page an empty string rather than null when the value is missing or reading it
        // fails.
        return TextUtils.isEmpty(result) ? "" : result;
    }

    @JavascriptInterface
    public void log(String msg) {
        Log.e("[WEB]", msg);
    }

    @JavascriptInterface
    public void debug(String msg) {
        Log.e("[WEB]", msg);
    }

    @JavascriptInterface
    public void inject_finished() {
    }

    @JavascriptInterface
    public void play_source(String json) {
        if (!mSet.contains(json)) {
            Log.e(TAG, "play_source:" + json);
            try {
                // Any missing key or wrong type throws and is caught below, so a malformed payload
                // queues nothing.
                JSONObject obj = new JSONObject(json).getJSONObject("data");
                String title = obj.getString("title");
                boolean crack = obj.getBoolean("crack");
                boolean ad = obj.getBoolean("ad");
                boolean seekable = obj.getBoolean("seekable");
                boolean check_3g = obj.getBoolean("check_3g");
                int stream_video_duration = obj.getInt("stream_video_duration");
                String play_url = "";

                JSONArray array = obj.getJSONArray("urls");
                // Later entries overwrite earlier ones, so the last non-empty videourl wins; e.g.
                // urls [a, "", b] plays b.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject _u = (JSONObject) array.get(i);
                    final String videourl = _u.getString("videourl");
                    if (!TextUtils.isEmpty(videourl)) {
                        play_url = videourl;
                    }
                }

                if (!TextUtils.isEmpty(play_url)) {
                    final String playUrl = play_url;
                    // Bridge calls come on the JavaBridge thread; the WebView is read on its own.
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            String source = mWebView.getUrl();
                            try {
                                // If getUrl returned null, encode throws, source stays null and
                                // the check below turns it into "".
                                source = URLEncoder.encode(source, "UTF-8");
                            } catch (Exception e) {
                            }
                            if (TextUtils.isEmpty(source))
                                source = "";
                            SmartVideoManager.getInstance().queuePlay(source, playUrl, title, crack, ad, check_3g, stream_video_duration, seekable);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public String fetchUrl(String url) {
        // Runs synchronously on the calling bridge thread and returns VideoUtils.httpGet's result
        // straight to the page.
        return VideoUtils.httpGet(url, 2000, 2000);
    }
}
