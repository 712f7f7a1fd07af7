package com.qihoo.gaia.view.appinfo;

import android.content.Context;
import android.widget.ImageView;

import com.qihoo.gaia.view.appcard.ImageViewLoader;

/**
 * ImageViewLoader for the screenshots of the app detail screen.
 */
public class FitCenterImageTarget extends ImageViewLoader {
    /**
     * An ImageViewLoader subclass that passes every constructor argument through unchanged; the
     * scale type comes from the caller, not from the class.
     */
    public FitCenterImageTarget(ImageView imageView, Context context, ImageView.ScaleType scaleType, boolean fadeIn) {
        super(imageView, context, scaleType, fadeIn);
    }
}
