/*
 * Wraps the Weibo SDK for the share screen. createApi and getAuthInfo build SDK objects from the
 * fixed constants. authorize wraps the caller's listener so that a successful SSO result is stored
 * first, and isWeiboAuthed checks that stored token against its expiry. So isWeiboAuthed can
 * return true only after a successful authorize.
 */
package com.qihoo.haosou.sharecore.platform;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Weibo share API and authorisation for the share screen. A completed authorisation keeps its
 * token and expiry in the "weibo_auth" preferences, which isWeiboAuthed reads.
 */
public class WeiboHelper {
    private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    private static final String SCOPE = "";
    /**
     * Preferences file shared by authorize, which writes it, and isWeiboAuthed, which reads it;
     * renaming it loses every saved authorisation.
     */
    private static final String PREFS = "weibo_auth";

    public static IWeiboShareAPI createApi(Activity activity) {
        return WeiboShareSDK.createWeiboAPI(activity, APP_KEY);
    }

    public static AuthInfo getAuthInfo(Context context) {
        return new AuthInfo(context, APP_KEY, REDIRECT_URL, SCOPE);
    }

    public static boolean isWeiboAuthed(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Authorised only with a non-empty token whose expiry is still in the future. A missing
        // token, or a missing expires_at read as 0, both mean not authorised.
        return prefs.getString("access_token", "").length() > 0
                && prefs.getLong("expires_at", 0) > System.currentTimeMillis();
    }

    public static void authorize(final Activity activity, SsoHandler ssoHandler, final WeiboAuthListener listener) {
        ssoHandler.authorize(new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                // A result without an access token becomes an exception carrying the returned
                // code, so the caller's onComplete sees only results with a token.
                String token = values == null ? null : values.getString("access_token");
                if (token == null || token.length() == 0) {
                    listener.onWeiboException(new WeiboException(values == null ? null : values.getString("code")));
                    return;
                }
                // expires_in is in seconds: 3600 stores now plus 3,600,000 ms as expires_at.
                long expiresIn = Long.parseLong(values.getString("expires_in", "0"));
                // The token is saved before the caller's onComplete runs. apply updates the
                // in-memory preferences at once, so isWeiboAuthed already returns true inside that
                // callback.
                activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                        .putString("access_token", token)
                        .putLong("expires_at", System.currentTimeMillis() + expiresIn * 1000)
                        .apply();
                listener.onComplete(values);
            }

            @Override
            public void onWeiboException(WeiboException e) {
                // Errors and cancel pass straight through without touching the stored token.
                listener.onWeiboException(e);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
    }
}
