/*
 * Builds a Volley JSON request whose headers and parameters pass through a per-request
 * MSearchRequestOption. Instances come only from GetInstance, since the constructor is private.
 * The request skips Volley's response cache and uses a fixed retry policy. The body is decoded and
 * parsed into a JSONObject for the success listener, or turned into a ParseError for the error
 * listener.
 */
package com.qihoo.haosou._public.http;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MSearchJsonRequest extends JsonObjectRequest
{
	private MSearchRequestOption mOption = new MSearchRequestOption();
	
	/**
	 * Volley waits 15000 ms on the first try and allows one retry. With a backoff multiplier of 1
	 * the timeout grows by its own size, so the retry waits 30000 ms.
	 */
	RetryPolicy retryPolicy = new DefaultRetryPolicy(15000, 1, 1f);  

	private MSearchJsonRequest(MSearchRequestOption.HttpMethod method, String url,
			JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method.getvalue(), url, jsonRequest, listener, errorListener);
		// Responses are neither stored in nor served from Volley's cache.
		this.setShouldCache(false);
	}
	
	
	public static MSearchJsonRequest GetInstance(MSearchRequestOption.HttpMethod method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
	{
		return new MSearchJsonRequest(method, url, jsonRequest, listener, errorListener);
	}
	
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// The superclass headers go to the option object, and the map it returns is what this
		// request reports.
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
	
	public void Addheader(String key, String value)
	{
		mOption.Addheader(key, value);
	}
	
	public void AddNormalParam(String key, String value)
	{
		mOption.Addheader(key, value);
	}
	
	/* * (non-Javadoc)
	 * @see com.android.volley.Request#getRetryPolicy()
	 */
	@Override
	public RetryPolicy getRetryPolicy() 
	{
		return retryPolicy;
	}

	/* * (non-Javadoc)
	 * @see com.android.volley.Request#parseNetworkResponse(com.android.volley.NetworkResponse)
	 */
	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) 
	{
		try 
		{
			// The bytes are decoded with the charset named in Content-Type, or with the parser's
			// default when none is given.
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			return Response.success(new JSONObject(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));
		} 
		catch (UnsupportedEncodingException e) 
		{
			// A bad charset and a body that is not a JSON object both end as ParseError, which
			// Volley delivers to the error listener.
			return Response.error(new ParseError(e));
		} 
		catch (JSONException je) 
		{
			return Response.error(new ParseError(je));
		}
	}
		

}
