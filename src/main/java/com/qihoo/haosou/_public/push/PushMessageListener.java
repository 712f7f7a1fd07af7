/*
 * One callback per message, given both the parsed header and the JSON it was parsed from.
 */
package com.qihoo.haosou._public.push;

/**
 * Receives the push messages of one module: the parsed header and the raw JSON.
 */
public interface PushMessageListener {
    void OnMessage(PushResponseBase response, String rawJson);
}
