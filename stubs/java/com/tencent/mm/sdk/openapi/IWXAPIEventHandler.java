// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): no WeChat client exists here; only the
// members this project calls.
package com.tencent.mm.sdk.openapi;

/** Stand-in: receives what the WeChat client sends back to the app. */
public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
