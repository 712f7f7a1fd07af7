/*
 * Draws its image clipped to a centered circle, with an optional stroked ring around it, and
 * always uses CENTER_CROP scaling. Each image setter turns the new drawable into a bitmap and
 * calls setupShader, and so do size changes and border-width changes. setupShader builds a
 * BitmapShader and works out the ring and image radii from the current view size.
 * updateShaderMatrix then scales the bitmap and centers it in the inner rectangle. onDraw paints
 * only two circles with these paints. The ready and pendingSetup flags hold back any setup
 * requested before init runs.
 */
package com.qihoo.haosou.core.view.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.RemoteViews;

import com.qihoo.haosou.core.ResourceIds;
import com.qihoo.haosou.core.view.CardAlphaImageView;

import java.lang.annotation.Annotation;

public class CircleImageView extends CardAlphaImageView implements RemoteViews.RemoteView {
    private static final ScaleType SCALE_TYPE = ScaleType.CENTER_CROP;
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    private final RectF innerRect = new RectF();
    private final RectF outerRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint imagePaint = new Paint();
    private final Paint borderPaint = new Paint();

    /**
     * Opaque black is both the starting value and the fallback used when the attribute is absent.
     */
    private int borderColor = 0xff000000;
    private int borderWidth = 0;

    private Bitmap bitmap;
    private BitmapShader shader;
    private int bitmapWidth;
    private int bitmapHeight;

    private float circleRadius;
    private float borderRadius;

    private boolean ready;
    /**
     * Set when setupShader is called before init; init then performs the delayed setup once and
     * clears the flag.
     */
    private boolean pendingSetup;

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.styleable.CircleImageView, defStyle, 0);
        // Styleable index 0 is read as the border width in pixels (default 0) and index 1 as the
        // border color.
        borderWidth = typedArray.getDimensionPixelSize(0, 0);
        borderColor = typedArray.getColor(1, 0xff000000);
        typedArray.recycle();
        init();
    }

    private void init() {
        // Calls super directly because this class's own setScaleType does not pass any value on.
        super.setScaleType(SCALE_TYPE);
        ready = true;
        if (pendingSetup) {
            setupShader();
            pendingSetup = false;
        }
    }

    @Override
    public ScaleType getScaleType() {
        return SCALE_TYPE;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // only CENTER_CROP is supported, other scale types are ignored
        if (scaleType != SCALE_TYPE) {
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a drawable nothing is painted, since this method never calls the superclass
        // drawing.
        if (getDrawable() == null) {
            return;
        }

        // Integer division centers the circle on a whole pixel: a width of 101 gives a center x of
        // 50.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, circleRadius, imagePaint);
        // The ring is drawn only when borderWidth is nonzero, and it is stroked on top of the
        // image circle.
        if (borderWidth != 0) {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setupShader();
    }

    public int getBorderColor() {
        return this.borderColor;
    }

    public void setBorderColor(int borderColor) {
        if (borderColor != this.borderColor) {
            this.borderColor = borderColor;
            borderPaint.setColor(this.borderColor);
            invalidate();
        }
    }

    public int getBorderWidth() {
        return this.borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth != this.borderWidth) {
            this.borderWidth = borderWidth;
            setupShader();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        setupShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The drawable is converted on every call so the shader matches the image just set; a null
        // result skips setup.
        bitmap = drawableToBitmap(drawable);
        setupShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        bitmap = drawableToBitmap(getDrawable());

        setupShader();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        bitmap = drawableToBitmap(getDrawable());
        setupShader();
    }

    /**
     * A BitmapDrawable gives back its own bitmap. A ColorDrawable becomes a 1x1 bitmap filled with
     * its color, which the CLAMP shader stretches across the whole circle. Any other drawable is
     * drawn at its intrinsic size. A null drawable, a drawable with no intrinsic size, or running
     * out of memory all give null.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if(drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
            try {
                if (drawable instanceof ColorDrawable) {
                    bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
                } else {
                    bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
                }

                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            } catch (OutOfMemoryError e) {
                return null;
            } catch (IllegalArgumentException e) {
                // A drawable without an intrinsic size cannot be rasterized; handled as above.
                return null;
            }
        }
        return bitmap;
    }

    private void setupShader() {
        // Setup requested before init is only marked here and runs later from init.
        if (!ready) {
            pendingSetup = true;
            return;
        }

        // When there is no bitmap, the paints, radii and matrix are left as they were.
        if (bitmap == null) {
            return;
        }

        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        imagePaint.setAntiAlias(true);
        imagePaint.setShader(shader);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        outerRect.set(0, 0, getWidth(), getHeight());
        // The stroke is centered on its radius. For a 100x80 view with a border of 4, the radius
        // is min(38, 48) = 38, so the ring's outer edge reaches 40, the view's edge.
        borderRadius = Math.min((outerRect.height() - borderWidth) / 2, (outerRect.width() - borderWidth) / 2);

        innerRect.set(borderWidth, borderWidth, outerRect.width() - borderWidth, outerRect.height() - borderWidth);
        // With that same view, innerRect spans 92x72, and the radius is min(36, 46) - 5 = 31,
        // which leaves a 5 px gap inside the ring.
        circleRadius = Math.min(innerRect.height() / 2, innerRect.width() / 2) - 5;

        updateShaderMatrix();
        invalidate();
    }

    private void updateShaderMatrix() {
        float scale;
        float dx = 0;
        float dy = 0;

        shaderMatrix.set(null);

        // Aspect ratios are compared by cross-multiplying. A 200x100 bitmap in a 92x72 rectangle
        // gives 14400 > 9200, so the scale is 72/100 = 0.72, the scaled width is 144, and dx = -26
        // crops both sides.
        if (bitmapWidth * innerRect.height() > innerRect.width() * bitmapHeight) {
            scale = innerRect.height() / (float) bitmapHeight;
            dx = (innerRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = innerRect.width() / (float) bitmapWidth;
            dy = (innerRect.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // The +0.5 rounds a positive offset to the nearest pixel, while a negative one truncates
        // toward zero: dx -26 gives -25. Adding borderWidth moves the image to innerRect's origin.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);

        shader.setLocalMatrix(shaderMatrix);
    }

    @Override
    public Class<? extends Annotation> annotationType() {

        return null;
    }
}
