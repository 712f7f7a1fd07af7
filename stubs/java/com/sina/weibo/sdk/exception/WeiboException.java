// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): no Weibo client or login here; it signs
// nobody in. Only the members this project calls.
package com.sina.weibo.sdk.exception;

/** Stand-in: a Weibo SDK failure. */
public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
