package com.qihoo.haosou.core.callback;

/**
 * http.ResponseHandler under the package the app-detail screen imports.
 */
public class ResponseHandler<T> extends com.qihoo.haosou.core.http.ResponseHandler<T> {
}
