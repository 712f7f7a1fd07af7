/*
 * Wraps the static c.HttpFetcher.fetch so callers can hold an instance.
 */
package com.qihoo.haosou.core.util;

/**
 * Instance front of c.HttpFetcher.
 */
public class HttpFetcher {

    public String fetch(String url) {
        return com.qihoo.haosou.c.HttpFetcher.fetch(url);
    }
}
