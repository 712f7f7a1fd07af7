/*
 * An LruCache sized in bytes: sizeOf charges each bitmap's byte count. With a 256 MB heap limit
 * the cap is 33,554,432 bytes, and the least recently used bitmaps are evicted past it.
 */
package com.qihoo.haosou._public.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Image cache in memory, holding up to an eighth of the heap.
 */
public class MemoryImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public MemoryImageCache() {
        super((int) (Runtime.getRuntime().maxMemory() / 8));
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        // LruCache rejects a null url or bitmap with NullPointerException.
        put(url, bitmap);
    }
}
