/*
 * A single callback with no arguments, called once the connection is established.
 */
package com.qihoo.haosou._public.push;

/**
 * Told when the push connection is up.
 */
public interface PushConnectedListener {
    void onConnected();
}
