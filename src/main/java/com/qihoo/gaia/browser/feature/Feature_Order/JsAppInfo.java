/*
 * Exposes device and app details to page JavaScript and lets a page fire a logging GET request
 * through the app's shared Volley queue.
 */
package com.qihoo.gaia.browser.feature.Feature_Order;

import android.webkit.JavascriptInterface;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.qihoo.gaia.ChannelHelper;
import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.intent.BaseJsInterface;
import com.qihoo.haosou._public.http.HttpManager;
import com.qihoo.haosou.msearchpublic.util.DeviceUtils;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

public class JsAppInfo extends BaseJsInterface {

    @JavascriptInterface
    public String getAppUserid() {
        // Returns the verify id from DeviceUtils for the application context, so every page gets
        // the same value on this device.
        String userid = DeviceUtils.getVerifyId(QihooApplication.getInstance());
        LogUtil2.debug("order--------aaaaaaaaaaaaaaaaaaa getUserid: " + userid);
        return userid;
    }

    @JavascriptInterface
    public String getAppVersion() {
        String version = DeviceUtils.getAppVersionName();
        LogUtil2.debug("order--------aaaaaaaaaaaaaaaaaaa getVersion: " + version);
        return version;
    }

    @JavascriptInterface
    public String getAppChannel() {
        // Returns the channel string from ChannelHelper without logging it.
        return ChannelHelper.getChannel();
    }

    @JavascriptInterface
    public void request4Log(String url) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new
                Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        onLogResponse(s);
                    }
                    // Receives the response body and discards it; only failures leave a trace, in
                    // the error log.
                    public void onLogResponse(String info) {
                        // the response is ignored
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil2.error("request4log", "request4log error!!! " + error.getMessage());
            }
        });
        // Queued on the shared HttpManager queue, so the request runs asynchronously after this
        // method has returned.
        HttpManager.getInstance().addToRequestQueue(stringRequest);
    }
}
