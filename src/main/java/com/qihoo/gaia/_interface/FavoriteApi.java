/*
 * Builds signed GET requests to UrlConfig.collectionUrl, queues them on the Volley queue from
 * HttpManager and reports outcomes to one ResultListener. Each request signs the device id and the
 * given fields with signParams and appends that signature to the query, while url and title are
 * encoded with urlEncode. Save-style calls treat a JSON reply whose errno is 0 as success.
 * fetchFavoriteList parses the reply with Gson and replaces the list held by FavoriteManager
 * before notifying. setListener must be called before any request, since every callback uses the
 * field directly.
 */
package com.qihoo.gaia._interface;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.qihoo.gaia.config.UrlConfig;
import com.qihoo.gaia.favorite.FavoriteManager;
import com.qihoo.gaia.json.FavoriteListJson;
import com.qihoo.haosou._public.http.HttpManager;
import com.qihoo.haosou.msearchpublic.util.HashUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏接口
 */
public class FavoriteApi {

    /**
     * All three request methods share this field, and callbacks read it when the response arrives,
     * so replacing it mid-request sends that request's outcome to the new listener.
     */
    private ResultListener listener;

    /**
     * result is the raw response string, the parsed FavoriteListJson or a VolleyError, so
     * implementations must check its runtime type.
     */
    public interface ResultListener {
        void onSuccess(Object result);
        void onFailure(Object result);
    }

    public void setListener(ResultListener listener){
        this.listener = listener;
    }
    /**
     * The signature covers the unencoded url, options and title, while the query carries the
     * encoded url and title; options is appended unencoded and only when non-empty, matching
     * signParams, which also skips it when empty.
     */
    public void sendSignedRequest(final String url,final String options, final String title) {
        String appkey = "";
        String user = UrlConfig.getDeviceId();
        final String signature = signParams(appkey,user, url,options, title);
        final StringBuilder urlStr = new StringBuilder();
        urlStr.append(UrlConfig.collectionUrl)
                .append("?")
                .append("" + appkey)
                .append("")
                .append(UrlConfig.getDeviceId())
                .append("")
                .append(urlEncode(url))
                .append("")
                .append(urlEncode(title))
                .append("").append(signature);
        if(!TextUtils.isEmpty(options)) {
            urlStr.append("").append(options);
        }
        StringRequest request = new StringRequest(
                Request.Method.GET, urlStr.toString(), new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                String resp = (String) response;
                handleResult(resp);
            }
            public void handleResult(String resp) {
                // errno starts at -1, so a body that is not JSON or has no errno goes to onFailure
                // with the raw string.
                int errno = -1;
                try {
                    errno = new JSONObject(resp).getInt("errno");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (errno == 0) {
                    listener.onSuccess(resp);
                } else {
                    listener.onFailure(resp);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors pass the VolleyError itself, not a string, to onFailure.
                listener.onFailure(error);
            }
        }
        );
        // Add the request to the queue
        HttpManager.getInstance().addToRequestQueue(request);
    }

    /**
     * Same flow as sendSignedRequest with title and options empty, so signParams skips them and
     * the signature covers only device id and url.
     */
    public void sendSignedRequestByUrl(final String url){
        String appkey = "";
        String user = UrlConfig.getDeviceId();
        final String signature = signParams(appkey,user,url,"","");
        final StringBuilder urlStr= new StringBuilder();
        urlStr.append(UrlConfig.collectionUrl)
                .append("?")
                .append("" + appkey)
                .append("")
                .append(UrlConfig.getDeviceId())
                .append("")
                .append(urlEncode(url))
                .append("").append(signature);
        StringRequest request = new StringRequest(
              Request.Method.GET,urlStr.toString(), new Response.Listener(){
            @Override
            public void onResponse(Object response) {
                String resp = (String) response;
                handleResult(resp);
            }

            public void handleResult(String resp){
                int errno = -1;
                try {
                    errno = new JSONObject(resp).getInt("errno");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (errno == 0) {
                    listener.onSuccess(resp);
                } else{
                    listener.onFailure(resp);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onFailure(error);
            }
        }
        );

        // Add the request to the queue
        HttpManager.getInstance().addToRequestQueue(request);
    }

    public String signParams(String appkey,String user, String url, String options, String title) {
        StringBuilder signStr = new StringBuilder();
        if (!TextUtils.isEmpty(appkey)) {
            signStr.append(appkey);
        }
        if (!TextUtils.isEmpty(user)) {
            signStr.append(user);
        }
        if (!TextUtils.isEmpty(url)) {
            signStr.append(url);
        }
        if (!TextUtils.isEmpty(options)) {
            signStr.append(options);
        }
        if (!TextUtils.isEmpty(title)) {
            signStr.append(title);
        }
        String temp = HashUtil.hash(signStr.toString());
        // The hash must be at least 16 characters long, or substring throws
        // StringIndexOutOfBoundsException.
        return temp.substring(0, 16);
    }

    public void fetchFavoriteList() {
        String appkey = "";
        String user = UrlConfig.getDeviceId();
        // Only the device id is signed here, since url, options and title are empty.
        final String signature = signParams(appkey, user,"","","");
        final StringBuilder urlStr = new StringBuilder();
        urlStr.append(UrlConfig.collectionUrl)
                .append("?")
                .append("" + appkey)
                .append("")
                .append(UrlConfig.getDeviceId())
                .append("").append(signature);
        StringRequest request = new StringRequest(
                Request.Method.GET, urlStr.toString(), new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleFavoriteList((String) response);
            }

            public void handleFavoriteList(String resp) {
                try {
                    // An empty body produces no callback; Gson errors and any exception from
                    // replaceFavorites or the listener are caught below, and then neither
                    // onSuccess nor onFailure runs.
                    if(!TextUtils.isEmpty(resp)){
                        Gson gson = new Gson();
                        FavoriteListJson favorite = gson.fromJson(resp, FavoriteListJson.class);
                        ArrayList<FavoriteListJson.FavoriteItem> favoriteItems = favorite.items;
                        // The store is replaced before onSuccess, so a listener that reads
                        // FavoriteManager sees the new list.
                        FavoriteManager.getInstance().replaceFavorites(favoriteItems);
                        listener.onSuccess(favorite);
                    }
                } catch (Exception e){
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onFailure(error);
            }
        }
        );
        HttpManager.getInstance().addToRequestQueue(request);
    }

    /**
     * URL-encodes a string as UTF-8, replacing + with %20.
     *
     * @param url URL
     * @return String
     */
    public String urlEncode(String url) {
        // A null argument throws NullPointerException from URLEncoder, which this catch does not
        // handle; only UnsupportedEncodingException yields the empty result.
        String result = "";
        try {
            result = java.net.URLEncoder.encode(url, "UTF-8");
            // URLEncoder uses form encoding, where a space becomes '+', so "a b" becomes "a%20b";
            // a literal '+' is already "%2B" and is left alone.
            result = result.replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
}
