/*
 * Draws a bitmap with a stroked white arc over it; the arc starts at the top and grows clockwise
 * with progress. The host sets the bitmap and the arc's bounding rectangle, then calls
 * setProgress. Nothing is drawn until the bitmap, the bounds and the paint all exist, and only the
 * two-argument constructor creates the paint.
 */
package com.qihoo.smart.videoplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.qihoo.media.R;

public class CircleProgressBar extends View {
	private static final String TAG = CircleProgressBar.class.getSimpleName();
	private Bitmap background = null;
	private Paint paint;
	private RectF ovalBound;
	private int progress;

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint(context, Color.WHITE, context.getResources().getDimensionPixelSize(
		            R.dimen.media_cpb_stroke_width));
	}
	
	public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// 初始化 画笔
	private void initPaint(Context context, int color, float strokeWidth) {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE); // 空心
		paint.setStrokeWidth(strokeWidth); // 设置宽度
		paint.setColor(color);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (background != null && ovalBound != null && paint != null) {
			canvas.drawBitmap(background, 0, 0, null);
			// Start angle -90 is twelve o'clock and the sweep is 90 + progress, so progress -90
			// draws nothing and 270 draws a full ring.
			canvas.drawArc(ovalBound, -90, 90 + progress, false, paint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With a bitmap set, the view takes the bitmap's width for both sides and ignores the
		// parent's specs.
		if (background != null) {
			setMeasuredDimension(background.getWidth(),background.getWidth());
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void setBackground(int resId) {
		try {
			background = ((BitmapDrawable) getResources().getDrawable(resId)).getBitmap();
		} catch (OutOfMemoryError e) {
			Logger.debug(TAG, "OutOfMemoryError when setBackground");
		}
	}
	
	public void setOvalBound(RectF bounds) {
		ovalBound = bounds;
	}
	
	/**
	 * Maps a fraction onto the offset the arc expects, after clamping it to 0..1: 0.5 gives 360 ×
	 * (0.5 − 0.25) = 90, which is a 180° sweep.
	 */
	public void setProgress(float value) {
		value = Math.max(0, Math.min(1, value));
		setProgress((int) (360 * (value - 0.25)));
	}

	public void setProgress(int prog) {
		// Integer progress is clamped to -90..450, so the sweep stays within 0..540 degrees.
		progress = prog < -90 ? -90 : prog;
		progress = progress > 450 ? 450 : progress;
		this.invalidate();
	}
}
