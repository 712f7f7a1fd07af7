/*
 * Simulates page-load progress: each tick moves progress part of the way toward maxProgress, tells
 * the listener, and reschedules itself after a delay chosen from the network type. start picks the
 * delay and begins ticking, while reportProgress lets real progress push the value forward. A
 * reported value above 99 triggers a final tick that finds no space left, stops, and resets
 * progress to zero.
 */
package com.qihoo.gaia.browser.feature.Feature_ProgressBar;

import android.os.Handler;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.haosou._public.network.NetworkStateMonitor;

public class ProgressTicker {

    private int delay = 500;
    private int steps = 3;
    private int minProgress = 0;
    private int maxProgress = 98;
    private ProgressListener listener;
    private int progress = 0;
    private Handler handler;
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // The division is between ints, so from 0 with maxProgress 98 the steps are 32, 22 and
            // 14, giving 32, 54 and 68. Ticks alone slow down toward 98 but never reach it.
            int spaceLeft = maxProgress - progress;
            double step = spaceLeft / steps;
            progress += step;
            listener.onProgress(progress);
            // spaceLeft reaches zero or below only after reportProgress has raised progress to
            // maxProgress or beyond; the listener still receives that value before stopping.
            if (spaceLeft <= 0) {
                stop();
            } else {
                handler.postDelayed(tickRunnable, delay);
            }
        }
    };

    public ProgressTicker(Handler handler, ProgressListener listener) {
        this.listener = listener;
        this.handler = handler;
    }

    public ProgressTicker(ProgressListener listener) {
        this(new Handler(), listener);
    }

    public void start() {
        updateDelayForNetwork();
        if (progress < minProgress) {
            progress = minProgress;
        }
        handler.post(tickRunnable);
    }

    public void stop() {
        handler.removeCallbacks(tickRunnable);
        // Resetting lets the next start begin again from minProgress.
        progress = 0;
    }

    public void reportProgress(int progress) {
        // Lower values are ignored, so progress never moves backward.
        if (this.progress < progress) {
            this.progress = progress;
            if (progress > 99 /*detect webpage load finished*/) {
                handler.post(tickRunnable);
            }
        }
    }

    /**
     * Mobile types other than 2G and 3G keep whatever delay was set before.
     */
    private void updateDelayForNetwork() {
        String networkType = NetworkStateMonitor.getInstance(QihooApplication.getInstance()).getNetworkType();
        if ("NETWORK_WIFI".equals(networkType)) {
            delay = 300;
        } else if ("NETWORK_MOBILE".equals(networkType)) {
            if ("mobile_2g".equals(NetworkStateMonitor.getInstance(QihooApplication.getInstance()).getMobileNetworkType())) {
                delay = 700;
            } else if ("mobile_3g".equals(NetworkStateMonitor.getInstance(QihooApplication.getInstance()).getMobileNetworkType())) {
                delay = 500;
            } else if ("mobile_3g".equals(networkType)) {
                delay = 300;
            }
        } else {
            delay = 500;
        }
    }

    public interface ProgressListener {
        void onProgress(int progress);
    }
}
