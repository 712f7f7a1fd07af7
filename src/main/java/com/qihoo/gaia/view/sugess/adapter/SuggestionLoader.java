/*
 * Builds the suggestion request URL for a query, fetches the answer and turns the JSON into
 * SuggestWord items. fetchSuggestions does this synchronously through HttpFetcher, so it is meant
 * for a worker thread. The Volley listeners parse a JSONObject response the same way and pass the
 * result to the callback when one is set.
 */
package com.qihoo.gaia.view.sugess.adapter;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.gaia.json._NewSugNode;
import com.qihoo.haosou.core.util.HttpFetcher;
import com.qihoo.haosou.core.view.SuggestWord;
import com.qihoo.haosou.core.view.ListItemBase;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SuggestionLoader {
    public interface ResultCallback {
        public void onSuggestions(List<ListItemBase> response);
    }

    private ResultCallback callback;


    /**
     * Turns the Volley JSONObject back into text so that the same Gson path in parseSuggestions
     * handles it.
     */
    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            String jsonText = response.toString();
            List<ListItemBase> list = parseSuggestions(jsonText, null);
            if(callback != null){
                callback.onSuggestions(list);
            }
        }
    };

    /**
     * Failures are only logged, and the callback is not called.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            LogUtil2.log("onErrorResponse:" + error.getMessage());
        }
    };

    /**
     * An empty or null query returns an empty string. Otherwise the query is URL-encoded as UTF-8,
     * so "a b" becomes "a+b", and is inserted as the kw parameter. If encoding throws, only spaces
     * are replaced with %20.
     */
    public String buildSuggestUrl(String query) {
        String result = "";
        if (TextUtils.isEmpty(query)) {
            return result;
        }
        try {
            query = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtil2.logException(e);
            query = query.replaceAll(" ", "%20");
        }
        result = String.format("http://m.haosou.com/suggest/mso?kw=%s&src=gaiaapp", query);
        return result;
    }


    /**
     * A parse error is logged and gives an empty list, as does a missing data node or sug list.
     * Each sug item becomes one SuggestWord, in order.
     */
    public List<ListItemBase> parseSuggestions(String strJson, _NewSugNode historySugNode) {
        List<ListItemBase> sugs = new ArrayList<ListItemBase>();
        if (!TextUtils.isEmpty(strJson)) {
            Gson gson = new Gson();
            _NewSugNode newSugNode = null;
            try {
                newSugNode = gson.fromJson(strJson, new TypeToken<_NewSugNode>() {
                }.getType());
            } catch (Exception e) {
                LogUtil2.logException(e);
            }
            if (newSugNode != null) {
                _NewSugNode.QueryList querylist = newSugNode.getData();
                if (querylist != null) {
                    List<_NewSugNode.QueryList.WordItem> sugStrings = querylist.getSug();
                    if(sugStrings != null){
                        for (_NewSugNode.QueryList.WordItem wordItem : sugStrings) {
                            SuggestWord showSug = new SuggestWord(wordItem.getWordString());
                            sugs.add(showSug);
                        }
                    }
                }
            }
        }
        return sugs;
    }

    /**
     * Returns an empty list rather than null when the fetch gives null or empty text.
     */
    public List<ListItemBase> fetchSuggestions(String query) {
        String theUrl = buildSuggestUrl(query);
        HttpFetcher fetcher = new HttpFetcher();
        Object resultObj = fetcher.fetch(theUrl);
        if(resultObj != null){
            String json = resultObj.toString();
            if(!TextUtils.isEmpty(json)){
                return parseSuggestions(json, null);
            }
        }
        return new ArrayList<ListItemBase>();
    }

}
