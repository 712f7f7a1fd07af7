/*
 * Shows page-load progress as a bar that eases smoothly between coarse targets. The ticker
 * supplies targets through onProgress, and the shared poller calls advanceProgress every 100 ms to
 * move the bar one step. start registers with the poller and starts the ticker, and updateProgress
 * feeds in real load progress. finishLoading, cancel or a target of 100 all end in complete, which
 * stops both and hides the bar.
 */
package com.qihoo.gaia.browser.feature.Feature_ProgressBar;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.qihoo.haosou.msearchpublic.util.LogUtil2;

public class WebViewProgress extends ProgressBar implements ProgressTicker.ProgressListener {

    /**
     * Static, so one polling loop serves every bar in the process.
     */
    public static ProgressPoller poller = new ProgressPoller();
    private boolean running = false;
    private ProgressTicker ticker;
    private float progressStep;
    private float targetProgress;
    private float displayProgress;

    public WebViewProgress(Context context) {
        super(context);
        initialize(context);
    }

    public WebViewProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public WebViewProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        displayProgress = 0.0f;
        targetProgress = 0.0f;
        ticker = new ProgressTicker(this);
    }

    public void setStepProgress(int targetProgress) {
        // Easing restarts from the previous target, not the drawn value. For example, old target
        // 32 and new target 54 give a step of 2.2, reaching 54 after ten polls, about one second.
        displayProgress = this.targetProgress;
        this.targetProgress = targetProgress;
        progressStep = (this.targetProgress - displayProgress) / 10.f;
    }

    public void advanceProgress() {
        // Math.min stops the bar from overshooting the target when the last step is larger than
        // the remaining gap.
        displayProgress = Math.min(targetProgress, displayProgress + progressStep);

        // Check for completion...
        if (targetProgress == 100) {
            displayProgress = 100;
        }

        // Now update the progress...
        if (displayProgress == 100) {
            complete();
        } else {
            setVisibility(View.VISIBLE);
            setProgress((int) displayProgress);
        }
    }

    @Override
    public synchronized void setProgress(int progress) {
        LogUtil2.verbose("progress :" + progress);
        super.setProgress(progress);
    }

    @Override
    public void onProgress(final int progress) {
        post(new Runnable() {
            @Override
            public void run() {
                setStepProgress(progress);
            }
        });
    }

    public void start() {
        poller.register(this);
        running = true;
        ticker.start();
    }

    public void finishLoading() {
        if (running) {
            running = false;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    complete();
                }
            }, 100);
        }
    }

    public void updateProgress(final int progress) {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                if (running) {
                    // Maps real progress 0..100 onto 40..100; for example, 50 becomes 70, and 100
                    // becomes 100, which makes the ticker finish.
                    int fakeProgress = ((int) (progress * 0.6)) + 40;
                    ticker.reportProgress(fakeProgress);
                }
            }
        });
    }

    public void cancel() {
        if (running) {
            running = false;
            complete();
        }
    }

    public void complete() {
        // Unregistering ends polling for this bar; the delayed task zeroes its state and hides it
        // 100 ms after it is drawn full.
        poller.unregister(this);
        setProgress(100);
        ticker.stop();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                targetProgress = 0.0f;
                displayProgress = 0.0f;
                setVisibility(View.INVISIBLE);
            }
        }, 100);
    }
}
