/*
 * An ImageView that draws a number centred over its image. setText stores the number as a string,
 * updates the content description and redraws.
 */
package com.qihoo.gaia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image with a number drawn in its middle, e.g. the tab button showing how many tabs are open.
 */
public class ImageTextview extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";

    public ImageTextview(Context context) {
        super(context);
        init();
    }

    public ImageTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        // 12sp converted with scaledDensity, so the number follows the user's font size setting.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Shows count as text, not as a resource id.
     */
    public void setText(int count) {
        // This setText takes a count, not a string resource id; e.g. 3 shows "3".
        text = String.valueOf(count);
        setContentDescription(text);
        invalidate();
    }

    public String getText() {
        return text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // ascent is negative, so subtracting half of descent+ascent moves the baseline down to
        // centre the glyphs. E.g. height 48, ascent -11 and descent 3 give y = 24 + 4 = 28.
        float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(text, getWidth() / 2f, y, paint);
    }
}
