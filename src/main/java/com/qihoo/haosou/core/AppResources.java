package com.qihoo.haosou.core;

/**
 * Attribute arrays of the core views (generated R).
 */
public final class AppResources {

    public static final class StyleAttrs {
        public static final int[] nightTheme = R.styleable.nightTheme;
        public static final int[] WaterfallListView = R.styleable.WaterfallListView;
    }
}
