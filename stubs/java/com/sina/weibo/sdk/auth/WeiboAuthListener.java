// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): no Weibo client or login here; it signs
// nobody in. Only the members this project calls.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

/** Stand-in: outcome of an authorisation. */
public interface WeiboAuthListener {
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
