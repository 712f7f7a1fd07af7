/*
 * Hosts the circular volume indicator looked up in the inflated layout. Once inflation is done it
 * gives the indicator its arc bounds and background icon, and it forwards volume changes to it.
 */
package com.qihoo.smart.videoplayer;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.qihoo.media.R;

public class GestureView extends RelativeLayout{
	private CircleProgressBar progressBar;
	
	public GestureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GestureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		progressBar = (CircleProgressBar) findViewById(R.id.gesture_volumn);
		
		final float scale = getResources().getDisplayMetrics().density;
		// Arc bounds run from 6.5 to 75 dp converted to pixels, which is 13 to 150 px at density
		// 2.
		RectF oval = new RectF(6.5f*scale, 6.5f*scale, 75*scale, 75*scale);
		progressBar.setOvalBound(oval);
		progressBar.setBackground(R.drawable.qh_mediacontroller_gesture_volumn);
	}

	public void setVolumn(int prog) {
		// The int overload takes an arc offset, not a fraction, so the sweep is 90 + prog degrees.
		progressBar.setProgress(prog);
	}
	
	public void setVolumnResource(int resId) {
		progressBar.setBackground(resId);
	}
}
