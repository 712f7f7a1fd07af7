// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): no WeChat client exists here; only the
// members this project calls.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/** Stand-in for the WeChat SDK's entry point. */
public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
