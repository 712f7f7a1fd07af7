/*
 * Adds only a second name for the inherited setErrorResId. The constructor hands all four
 * arguments unchanged to ImageViewLoader.
 */
package com.qihoo.gaia.view.helper;

import android.content.Context;
import android.widget.ImageView;

import com.qihoo.gaia.view.appcard.ImageViewLoader;

/**
 * Image listener of the wallpaper gallery: an ImageViewLoader whose fallback image is set after
 * construction.
 */
public class GalleryImageListener extends ImageViewLoader {
    public GalleryImageListener(ImageView imageView, Context context, ImageView.ScaleType scaleType, boolean fadeIn) {
        super(imageView, context, scaleType, fadeIn);
    }

    public void setDefaultImage(int resId) {
        setErrorResId(resId);
    }
}
