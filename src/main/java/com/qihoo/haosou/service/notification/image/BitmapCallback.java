/*
 * A single-method callback that lets image loading report its result without exposing the loader.
 */
package com.qihoo.haosou.service.notification.image;

import android.graphics.Bitmap;

/**
 * Receives a downloaded notification image, or null when the download failed.
 */
public interface BitmapCallback {
    void onBitmapLoaded(Bitmap bitmap);
}
