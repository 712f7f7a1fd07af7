/*
 * An ImageView that draws a small red circle at its top right corner over the image while
 * setTipsVisibility(true) is in effect.
 */
package com.qihoo.gaia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that can show a small red dot at its top right corner.
 */
public class RedTipsImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * false by default, so no dot is drawn until setTipsVisibility(true).
     */
    private boolean tipsVisible;

    public RedTipsImageView(Context context) {
        super(context);
        paint.setColor(Color.RED);
    }

    public RedTipsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
    }

    public void setTipsVisibility(boolean visible) {
        tipsVisible = visible;
        invalidate();
    }

    public boolean isTipsVisible() {
        return tipsVisible;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tipsVisible) {
            float radius = 4 * getResources().getDisplayMetrics().density;
            // The centre sits one radius inside the padding, so the dot touches the right and top
            // padding edges. On a 48px wide view at density 2 with no padding, radius 8 gives
            // centre (40, 8).
            canvas.drawCircle(getWidth() - getPaddingRight() - radius, getPaddingTop() + radius, radius, paint);
        }
    }
}
