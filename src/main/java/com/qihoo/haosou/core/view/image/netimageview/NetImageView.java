/*
 * setImageUrl always cancels the previous request before it starts a new one through HttpManager's
 * shared ImageLoader. It keeps the new container so that a later call, or cancelLoad, can drop
 * that request. The bitmap is set only when one arrives, and errors leave the current image in
 * place.
 */
package com.qihoo.haosou.core.view.image.netimageview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.qihoo.haosou._public.http.HttpManager;

/**
 * ImageView that loads its picture from a URL through the shared Volley image loader.
 */
public class NetImageView extends ImageView {
    private ImageLoader.ImageContainer container;

    public NetImageView(Context context) {
        super(context);
    }

    public NetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUrl(String url) {
        cancelLoad();
        // An empty URL or a missing loader leaves the current image as it is; the old request has
        // already been cancelled.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ImageLoader loader = HttpManager.getInstance().getImageLoader();
        if (loader == null) {
            return;
        }
        container = loader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley can call back at once with a null bitmap before the real response
                // arrives; skipping null keeps the current image until the load finishes.
                if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /** Drops a load still in flight, so it cannot replace what the view shows now. */
    public void cancelLoad() {
        if (container != null) {
            container.cancelRequest();
            container = null;
        }
    }
}
