/*
 * One static SpdyDriver instance that ProxyManager calls for native proxy work.
 */
package com.qihoo.gaia.shrpx_api;

public class SpdyDriverHolder {
    public static SpdyDriver driver = new SpdyDriver();
}
