/*
 * Decides for HttpClient whether a request that failed with an IOException is tried again.
 */
package com.qihoo.haosou.core.http;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

/**
 * Retries a failed request up to maxRetries times, except when the host is unknown, the call was
 * interrupted or TLS failed.
 */
public class RetryHandler implements HttpRequestRetryHandler {
    private final int maxRetries;

    public RetryHandler(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
        // executionCount counts the attempts made so far; with maxRetries 3, the fourth failure
        // stops, so at most three retries follow the first try.
        if (executionCount > maxRetries) {
            return false;
        }
        // InterruptedIOException also covers socket timeouts, so timeouts are not retried.
        return !(exception instanceof UnknownHostException
                || exception instanceof InterruptedIOException
                || exception instanceof SSLException);
    }
}
