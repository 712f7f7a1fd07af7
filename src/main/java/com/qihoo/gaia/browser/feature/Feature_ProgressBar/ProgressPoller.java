/*
 * Animates every registered WebViewProgress from a single handler loop. The loop calls advanceAll
 * every 100 ms while at least one view is registered. Registering the first view starts the loop,
 * and unregistering the last one pauses it.
 */
package com.qihoo.gaia.browser.feature.Feature_ProgressBar;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProgressPoller {

    /**
     * Copy-on-write, so advanceAll can keep iterating when a view's advanceProgress reaches
     * complete and unregisters that view from the list mid-loop.
     */
    private final List<WebViewProgress> webViews = new CopyOnWriteArrayList<>();
    private PollHandler handler = new PollHandler(this);

    public void register(WebViewProgress view) {
        if (!webViews.contains(view)) {
            webViews.add(view);
            // Only the change from zero views to one starts the loop; later views join the loop
            // that is already running.
            if (webViews.size() == 1) {
                handler.resume();
            }
        }
    }

    public void unregister(WebViewProgress view) {
        int index = webViews.indexOf(view);
        if (index >= 0) {
            webViews.remove(index);
        }
        if (webViews.size() == 0) {
            handler.pause();
        }
    }

    public void advanceAll() {
        for (WebViewProgress p : webViews) {
            p.advanceProgress();
        }
    }

    private static class PollHandler extends Handler {

        private WeakReference<ProgressPoller> ownerRef;
        /**
         * Checked when each message arrives, so pausing takes effect at the next tick instead of
         * removing the queued message.
         */
        private boolean paused;

        public PollHandler(ProgressPoller owner) {
            this.ownerRef = new WeakReference<>(owner);
        }

        public void resume() {
            paused = false;
            sendEmptyMessage(42);
        }

        public void pause() {
            paused = true;
        }

        public void handleMessage(Message msg) {
            if (!paused && ownerRef != null && ownerRef.get() != null) {
                if (msg.what == 42) {
                    ownerRef.get().advanceAll();
                    // Each handled message schedules the next one, which keeps the 100 ms cycle
                    // going until paused.
                    sendMessageDelayed(obtainMessage(42), 100);
                }
            }
        }
    }
}
