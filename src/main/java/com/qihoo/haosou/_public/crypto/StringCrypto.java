/*
 * decrypt ignores both arguments and throws GeneralSecurityException on every call. Each caller
 * therefore needs a catch that carries on without the decoded text.
 */
package com.qihoo.haosou._public.crypto;

import java.security.GeneralSecurityException;

/**
 * Decoder of the app's hidden asset strings. Neither the key nor a decoder is part of this
 * build, so decrypt always fails and callers go on without the hidden list.
 */
public class StringCrypto {
    public static final String KEY = "";

    public static String decrypt(String data, String key) throws GeneralSecurityException {
        throw new GeneralSecurityException("no decoder for hidden strings in this build");
    }
}
