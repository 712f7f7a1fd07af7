/*
 * getPrefix returns SessionToken's current token, read again on every call.
 */
package com.qihoo.haosou.jump;

/**
 * The token a page's scheme url must carry to be handled (the session token).
 */
public class JumpScheme {

    public static String getPrefix() {
        return SessionToken.getToken();
    }
}
