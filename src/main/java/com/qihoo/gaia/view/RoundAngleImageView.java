/*
 * Rounds an ImageView's top two corners. draw renders the whole view into an offscreen ARGB
 * bitmap, cuts the top-left and top-right corner shapes out of it with a DST_OUT paint so those
 * pixels turn transparent, then draws the bitmap onto the real canvas. Radii come from styled
 * attributes when an AttributeSet is given, otherwise from a default of 5 scaled by screen
 * density. The bottom corners stay square.
 */
package com.qihoo.gaia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.qihoo.gaia.R;


public class RoundAngleImageView extends ImageView{
	private Paint cornerPaint;
	private Paint bitmapPaint;
	/**
	 * Corner radii in pixels; the default 5 is scaled by density only on the path without
	 * attributes.
	 */
	private int radiusX = 5;
	private int radiusY = 5;
	public RoundAngleImageView(Context context){
		super(context);
		initAttributes(context, null);
	}
	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}
	public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context,attrs);
	}
	
	private void initAttributes(Context context, AttributeSet attrs) {
		if (attrs!=null){
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
			// Attributes at indices 0 and 1 give the horizontal and vertical radius; when unset,
			// the unscaled 5 px default is kept.
			radiusX=typedArray.getDimensionPixelSize(0, radiusX);
			radiusY=typedArray.getDimensionPixelSize(1, radiusY);
		}else{
			float density = context.getResources().getDisplayMetrics().density;
			// With density 2.0 the default 5 becomes 10 px.
			radiusX=(int) (radiusX*density);
			radiusY=(int) (radiusY*density);
		}
		cornerPaint=new Paint();
		cornerPaint.setColor(Color.WHITE);
		cornerPaint.setAntiAlias(true);
		// DST_OUT erases the destination wherever the path is drawn, so only the paint's alpha
		// matters, not its colour.
		cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		bitmapPaint=new Paint();
		bitmapPaint.setXfermode(null);
	}
	
	@Override
	public void draw(Canvas canvas) {
		// A new bitmap is allocated on every draw; createBitmap throws if the view's width or
		// height is 0, so the view must have a size when drawn.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas bitmapCanvas = new Canvas(bitmap);
		super.draw(bitmapCanvas);
		drawTopLeftCorner(bitmapCanvas);
		drawTopRightCorner(bitmapCanvas);
		canvas.drawBitmap(bitmap,0,0,bitmapPaint);
		// A hardware canvas records the bitmap and draws it later, so it is recycled only when
		// drawing went to a software canvas.
		if (!canvas.isHardwareAccelerated()) {
			bitmap.recycle();
		}
	}

	/**
	 * The path encloses the area between the corner square and the quarter arc: from (0, radiusY)
	 * up to the origin, right to (radiusX, 0), then along the arc from the top point (-90 degrees)
	 * sweeping -90 back to the left side.
	 */
	private void drawTopLeftCorner(Canvas canvas) {
		Path path = new Path();
		path.moveTo(0,radiusY);
		path.lineTo(0,0);
		path.lineTo(radiusX,0);
		path.arcTo(new RectF(0,0,radiusX*2,radiusY*2),-90,-90);
		path.close();
		canvas.drawPath(path,cornerPaint);
	}

	private void drawTopRightCorner(Canvas canvas) {
		Path path = new Path();
		path.moveTo(getWidth(),radiusY);
		path.lineTo(getWidth(),0);
		path.lineTo(getWidth()-radiusX,0);
		// The arc starts at its top point (-90 degrees) and sweeps +90 to the right side,
		// mirroring the left corner.
		path.arcTo(new RectF(getWidth()-radiusX*2, 0, getWidth(), radiusY*2),-90,90);
		path.close();
		canvas.drawPath(path,cornerPaint);
	}
}
