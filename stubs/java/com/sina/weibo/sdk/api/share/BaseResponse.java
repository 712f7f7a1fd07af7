// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): no Weibo client or login here; it signs
// nobody in. Only the members this project calls.
package com.sina.weibo.sdk.api.share;

/** Stand-in: the client's result code (0 done, 1 cancelled, 2 failed). */
public class BaseResponse {
    public int errCode;
    public String errMsg;
}
