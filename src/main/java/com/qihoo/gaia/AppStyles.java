package com.qihoo.gaia;

/**
 * Attribute sets read with obtainStyledAttributes. nightTheme is the app theme's colour and
 * drawable set: 1 title colour, 6 url colour, 8 search text colour, 14 delete icon background,
 * 16 page background, 20 list divider, 30 flipper background colour, 33 icon, 66 item background,
 * 69 image alpha, 82 delete background.
 */
public class AppStyles {
    public static class StyleAttrs {
        public static final int[] nightTheme = R.styleable.nightTheme;
        /** 0 radius x, 1 radius y. */
        public static final int[] RoundAngleImageView = R.styleable.RoundAngleImageView;
    }
}
