/*
 * Executes a request on the caller's thread and returns a value the caller must test with
 * instanceof: a String body on success, an exception for any other outcome.
 */
package com.qihoo.haosou.core.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Runs one request on the calling thread.
 */
public class SyncHttpExecutor {
    private final DefaultHttpClient client;
    private final HttpContext context;
    private final String charset;

    public SyncHttpExecutor(DefaultHttpClient client, HttpContext context, String charset) {
        this.client = client;
        this.context = context;
        this.charset = charset;
    }

    /** The body as a String for a 2xx answer; otherwise the exception that says what failed. */
    public Object execute(HttpUriRequest request) {
        try {
            HttpResponse response = client.execute(request, context);
            int code = response.getStatusLine().getStatusCode();
            // The body is read before the status check, so a failing response is read to the end
            // as well.
            String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), charset);
            if (code >= 200 && code < 300) {
                return body;
            }
            // Non-2xx statuses, 1xx and 3xx included, come back as an HttpResponseException
            // instead of being thrown, with only the reason phrase as its message.
            return new org.apache.http.client.HttpResponseException(code, response.getStatusLine().getReasonPhrase());
        } catch (Exception e) {
            return e;
        }
    }
}
