// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): no Weibo client or login here; it signs
// nobody in. Only the members this project calls.
package com.sina.weibo.sdk.api.share;

/** Stand-in: receives the Weibo client's answer. */
public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
