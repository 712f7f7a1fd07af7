/*
 * Adapts a Volley ImageListener to a BitmapCallback. Cache hits, later network results and errors
 * all end in the same onBitmapLoaded call.
 */
package com.qihoo.haosou.service.notification.image;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * Hands an image loader's result to a BitmapCallback once: the bitmap when it arrives, null on an
 * error. The immediate empty response of a pending request is skipped.
 */
public class ImageResponseListener implements ImageLoader.ImageListener {
    private final BitmapCallback callback;

    public ImageResponseListener(BitmapCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        // A cached bitmap arrives immediately and is passed on at once. An immediate response
        // without a bitmap only means the request is pending, so it is skipped.
        if (response.getBitmap() != null) {
            callback.onBitmapLoaded(response.getBitmap());
        } else if (!isImmediate) {
            callback.onBitmapLoaded(null);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        callback.onBitmapLoaded(null);
    }
}
