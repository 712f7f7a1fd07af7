/*
 * Base callback class with empty or pass-through defaults that HttpTask calls on the main thread
 * for start, progress, failure and success.
 */
package com.qihoo.haosou.core.http;

/**
 * Callbacks of one FinalHttp request. A body goes handleResponse -> parseResponse ->
 * handleSuccess -> onSuccess; each step may be overridden, none has to be.
 */
public class ResponseHandler<T> {

    public void onStart() {
    }

    /** count = total bytes (or -1), current = bytes so far, interval = ms since the last call. */
    public void onLoading(long count, long current, long interval) {
    }

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, int errorCode, String strMsg) {
    }

    public void handleResponse(String response) {
        handleSuccess(parseResponse(response));
    }

    public void handleSuccess(T t) {
        onSuccess(t);
    }

    @SuppressWarnings("unchecked")
    public T parseResponse(String response) {
        // Unchecked cast: a handler whose T is not String must override this, or onSuccess gets
        // the raw body as T.
        return (T) response;
    }
}
