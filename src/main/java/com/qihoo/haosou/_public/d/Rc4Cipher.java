/*
 * XORs each char of the text with an RC4-style keystream built from the password. The keystream
 * depends only on the password, so calling crypt again on the output with the same password
 * restores the original text.
 */
package com.qihoo.haosou._public.d;

public class Rc4Cipher {

    public static String defaultKey = "PLACEHOLDER_KEY";

    public static String crypt(final String txt, final String mPassword) {
        final int[] iS = new int[256];
        final byte[] iK = new byte[256];

        for (int i = 0; i < 256; i++) {
            iS[i] = i;
        }

        // The password repeats to fill 256 slots; a 3-char password fills iK with its chars
        // 0,1,2,0,1,2 and so on. An empty password makes the modulo throw ArithmeticException.
        for (short i = 0; i < 256; i++) {
            iK[i] = (byte) mPassword.charAt((i % mPassword.length()));
        }

        int j = 0;

        for (int i = 0; i < 255; i++) {
            j = (j + iS[i] + iK[i]) % 256;
            int temp = iS[i];
            iS[i] = iS[j];
            iS[j] = temp;
        }

        int i = 0;
        j = 0;
        final char[] iInputChar = txt.toCharArray();
        final char[] iOutputChar = new char[iInputChar.length];
        // Each step swaps two state entries and XORs the entry they select with one input char.
        for (short x = 0; x < iInputChar.length; x++) {
            i = (i + 1) % 256;
            j = (j + iS[i]) % 256;
            final int temp = iS[i];
            iS[i] = iS[j];
            iS[j] = temp;
            final int t = (iS[i] + (iS[j] % 256)) % 256;
            final int iY = iS[t];
            final char iCY = (char) iY;
            iOutputChar[x] = (char) (iInputChar[x] ^ iCY);
        }

        final String retStr = new String(iOutputChar);
        return retStr;
    }
}
