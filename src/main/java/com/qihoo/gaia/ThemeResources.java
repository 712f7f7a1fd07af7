package com.qihoo.gaia;

/**
 * The theme attribute set under the name the favourites screen uses; the same as AppStyles.
 */
public class ThemeResources {
    public static class Styleable {
        public static final int[] nightTheme = AppStyles.StyleAttrs.nightTheme;
    }
}
