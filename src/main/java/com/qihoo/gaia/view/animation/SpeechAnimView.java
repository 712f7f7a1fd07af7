/*
 * Draws a filled circle centred in the view whose radius follows a level value, growing from about
 * a quarter of the width at level 0 to half the width at level 100. setAmplitude records the
 * target level and starts a tick on the main looper. Each tick moves the drawn level part of the
 * way toward the target, requests a redraw and schedules the next tick 50 ms later. A layout
 * listener caches the view size, and onDraw draws nothing until both sides are nonzero. Detaching
 * from the window stops the tick.
 */
package com.qihoo.gaia.view.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.qihoo.gaia.R;
import com.qihoo.gaia.config.AppSettings;

public class SpeechAnimView extends ImageView {

    private float currentLevel = 0;
    private float targetLevel = 0;
    private Handler handler = null;
    private boolean running = false;
    private int viewWidth = 0;
    private int viewHeight = 0;

    Paint circlePaint = new Paint();
    int minRadius = 0;

    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            updateLevel();
        }
    };

    public SpeechAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        // Bound to the main looper, so ticks and postInvalidate calls run on the UI thread
        // whichever thread calls setAmplitude.
        handler = new Handler(Looper.getMainLooper());
        minRadius = 10;

        int color;

        // Theme id 1 selects the night colour; any other id uses the normal colour.
        if (AppSettings.getThemeId() == 1) {
            color = getResources().getColor(R.color.speech_anim_view_color_night);
        } else {
            color = getResources().getColor(R.color.speech_anim_view_color);
        }

        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        circlePaint.setColor(color);

        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                viewWidth = getWidth();
                viewHeight = getHeight();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                }
            }
        };
        getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }

        // Level is scaled by 1/100. For example, with width 200, minRadius 10 and level 50: 10 +
        // 50 + (50 - 10) * 0.5 = 80. Level 100 gives exactly width / 2.
        float radius = minRadius + (viewWidth / 4f) + (viewWidth / 4f - minRadius) * currentLevel / 100f;
        // Caps the radius at half the width, using integer division, so levels above 100 cannot
        // draw past the view's sides.
        radius = (radius < viewWidth / 2) ? radius : viewWidth / 2;
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, circlePaint);
    }

    private void updateLevel() {
        if (!running) {
            return;
        }

        // Drops any tick still queued before posting the next one, so at most one tick stays
        // pending.
        handler.removeCallbacks(refreshTask);

        // ease the current level toward the target level
        if (Math.abs(currentLevel - targetLevel) < 0.1) {
            currentLevel = targetLevel;
        } else {
            // Closes one third of the gap per 50 ms tick. For example, going from 0 toward 30
            // gives 10, then 16.7, then 21.1, until the gap falls under 0.1 and snaps.
            currentLevel += (targetLevel - currentLevel) / 3;
        }

        postInvalidate();
        handler.postDelayed(refreshTask, 50);

    }

    /**
     * Records the target and starts the tick if it is not running; the next tick moves the drawn
     * level toward it.
     */
    public void setAmplitude(float level) {
        targetLevel = level;
        if (!running) {
            running = true;
            handler.post(refreshTask);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the flag makes a tick that is already running return early. The next
        // setAmplitude call restarts the loop.
        running = false;
        handler.removeCallbacks(refreshTask);
        super.onDetachedFromWindow();
    }

}
