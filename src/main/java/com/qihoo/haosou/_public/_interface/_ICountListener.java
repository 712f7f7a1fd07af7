/*
 * One callback with the url that was counted and whether its request succeeded.
 */
package com.qihoo.haosou._public._interface;

/**
 * Told when a count request has finished.
 */
public interface _ICountListener {
    void OnFinished(String url, boolean successed);
}
