// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): no WeChat client exists here; only the
// members this project calls.
package com.tencent.mm.sdk.openapi;

/** Stand-in for the WeChat SDK's response base: the client's result code. */
public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String transaction;
}
