package com.qihoo.haosou._public.http;

import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

import java.util.Map;

/**
 * Image request whose headers and params pass through its own MSearchRequestOption before sending.
 */
public class MSearchImageRequest extends ImageRequest {

    private MSearchRequestOption mOption = new MSearchRequestOption();

    /**
     * Creates a new request with the given parameters.
     *
     * @param url           URL of the request to make
     * @param listener      Listener to receive the {@link Bitmap} response
     * @param maxWidth      Maximum width to decode this bitmap to, or zero for none
     * @param maxHeight     Maximum height to decode this bitmap to, or zero for
     *                      none
     * @param decodeConfig  Format to decode the bitmap to
     * @param errorListener Error listener, or null to ignore errors
     */
    public MSearchImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight, Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
        super(url, listener, maxWidth, maxHeight, decodeConfig, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Takes the base headers first, then lets the option add or replace entries.
        Map<String, String> headers = super.getHeaders();
        headers = mOption.getHeaders(headers);
        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();
        params = mOption.getParams(params);
        return params;
    }

    public void Addheader(String key, String value) {
        mOption.Addheader(key, value);
    }

    public void AddNormalParam(String key, String value) {
        mOption.Addheader(key, value);
    }
}
