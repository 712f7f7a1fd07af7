/*
 * Returns a class's simple name, which FilterManager uses as its log tag.
 */
package com.qihoo.haosou.filter;

public final class SimpleNames {
    public static String simpleNameOf(Class<?> c) {
        return c.getSimpleName();
    }
}
