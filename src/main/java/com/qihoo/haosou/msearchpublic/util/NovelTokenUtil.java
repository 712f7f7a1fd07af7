/*
 * Hands novel pages this process's session token; the context argument is accepted but never read.
 */
package com.qihoo.haosou.msearchpublic.util;

import android.content.Context;

import com.qihoo.haosou.jump.SessionToken;

/**
 * The token novel pages get (Androidnovel_token): the session token of this process.
 */
public class NovelTokenUtil {

    public static String getToken(Context context) {
        return SessionToken.getToken();
    }
}
