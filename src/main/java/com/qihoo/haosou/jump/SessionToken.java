/*
 * Lazily makes one random numeric token per process and pads it on the right with zeros to 19
 * characters.
 */
package com.qihoo.haosou.jump;

import java.security.SecureRandom;

public class SessionToken {

    private static String token;

    public static String getToken() {
        if (token == null) {
            token = String.valueOf(Math.abs(new SecureRandom().nextLong()));
            while (token.length() < 19) {
                token += "0";
            }
        }
        return token;
    }

}
