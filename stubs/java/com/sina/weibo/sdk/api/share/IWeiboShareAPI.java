// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): no Weibo client or login here; it signs
// nobody in. Only the members this project calls.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

/** Stand-in for the Weibo share API. */
public interface IWeiboShareAPI {
    boolean isWeiboAppInstalled();

    boolean isWeiboAppSupportAPI();

    boolean registerApp();

    boolean sendRequest(SendMultiMessageToWeiboRequest request);

    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
