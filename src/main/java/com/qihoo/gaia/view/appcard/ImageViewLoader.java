/*
 * Volley image listener that puts a loaded bitmap into one ImageView, with behaviour set by its
 * constructors. The options are the scale type, a fade-in for bitmaps not delivered immediately,
 * optional upscaling to a maximum width, and a tag check that the view still expects this URL.
 * When onResponse arrives with no bitmap, it shows a placeholder with FIT_XY: errorResId, or a
 * default drawable when errorResId is 0. onErrorResponse only logs, so the view keeps whatever it
 * last showed.
 */
package com.qihoo.gaia.view.appcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.qihoo.gaia.R;
import com.qihoo.haosou.msearchpublic.util.BitmapUtils;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

public class ImageViewLoader implements ImageLoader.ImageListener {

    /**
     * Zero means "use the default placeholder", not a real resource.
     */
    public int errorResId = 0;
    public boolean fadeIn;
    public boolean immediate;
    public Bitmap cachedBitmap = null;
    public ImageView imageView;
    public ImageView.ScaleType scaleType;
    public boolean checkTag = false;
    public boolean scaleBitmap = false;
    /**
     * Stays 0 unless the last constructor sets it, so upscaling never happens by default.
     */
    public int maxWidth;
    public Context context;

    public ImageViewLoader(ImageView imageView, Context context, ImageView.ScaleType scaleType,
                           boolean fadeIn) {
        this.context = context;
        this.imageView = imageView;
        this.scaleType = scaleType;
        this.fadeIn = fadeIn;
    }

    public ImageViewLoader(ImageView imageView, Context context, ImageView.ScaleType scaleType,
                           boolean fadeIn, int errorResId) {
        this(imageView, context, scaleType, fadeIn);
        this.errorResId = errorResId;
    }

    public ImageViewLoader(ImageView imageView,
                           Context context,
                           ImageView.ScaleType scaleType,
                           boolean fadeIn,
                           int errorResId,
                           boolean checkTag) {
        this(imageView, context, scaleType, fadeIn);
        this.errorResId = errorResId;
        this.checkTag = checkTag;
    }

    /**
     * Chains to the base constructor, then sets the error, tag-check and scaling options.
     */
    public ImageViewLoader(ImageView imageView,
                           Context context,
                           ImageView.ScaleType scaleType,
                           boolean fadeIn,
                           int errorResId,
                           boolean checkTag,
                           boolean scaleBitmap,
                           int maxWidth) {

        this(imageView, context, scaleType, fadeIn);
        this.errorResId = errorResId;
        this.checkTag = checkTag;
        this.scaleBitmap = scaleBitmap;
        this.maxWidth = maxWidth;
    }

    public void setErrorResId(int resId) {
        this.errorResId = resId;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        LogUtil2.log("volley error! " + error.getMessage());
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean immediate) {
        if (imageView != null) {
            if (response.getBitmap() != null) {
                Bitmap bitmap = response.getBitmap();

                // Only bitmaps narrower than maxWidth are scaled. For example, a 480 px bitmap
                // with maxWidth 720 is scaled to width 720, while a 900 px bitmap is left as is.
                if (scaleBitmap && maxWidth > bitmap.getWidth()) {
                    int width = maxWidth;
                    bitmap = BitmapUtils.scaleToWidth(bitmap, width + 0.0f);
                }

                if (checkTag) {
                    // Compares the view's tag with the request URL, so a recycled view now waiting
                    // for another image is left untouched.
                    if (imageView.getTag() != null
                                && response.getRequestUrl().equals(imageView.getTag())) {
                        imageView.setScaleType(scaleType);
                        // Fades in only when the bitmap was not delivered immediately, so
                        // immediate deliveries appear without animation.
                        if (!immediate && fadeIn) {
                            imageView.startAnimation(AnimationUtils.loadAnimation(context,
                                                     R.anim.image_fade_in));
                        }
                        imageView.setImageBitmap(bitmap);
                    }
                } else {
                    imageView.setScaleType(scaleType);
                    if (!immediate && fadeIn) {
                        imageView.startAnimation(AnimationUtils.loadAnimation(context,
                                                 R.anim.image_fade_in));
                    }
                    imageView.setImageBitmap(bitmap);
                }
            } else {
                // The immediate flag is stored only here, when no bitmap came back, so isImmediate
                // reports the last null-bitmap delivery and is false before any.
                this.immediate = immediate;
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                if (errorResId == 0) {
                    imageView.setImageResource(R.drawable.favorite_default);
                } else {
                    imageView.setImageResource(errorResId);
                }
            }
        }
    }

    public boolean isImmediate() {
        return immediate;
    }
}
