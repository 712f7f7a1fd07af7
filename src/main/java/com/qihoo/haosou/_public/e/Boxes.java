/*
 * Provides IntBox, a mutable int holder whose field is package-private.
 */
package com.qihoo.haosou._public.e;

public class Boxes {

    public static class IntBox {
        int value;

        public IntBox(int value) {
            this.value = value;
        }
    }
}
