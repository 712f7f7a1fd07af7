/*
 * Binds to the main looper in its constructor, so handleStep always runs on the UI thread,
 * whatever thread built the handler or sent the message. handleMessage forwards every message
 * unfiltered, and the step number travels in msg.what, starting at FIRST_STEP.
 */
package com.qihoo.gaia.view.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs a job as numbered steps on the main thread. start() delivers step -1; each step may send
 * the next one (from any thread) with sendEmptyMessage or sendMessage.
 */
public abstract class AsyncStepHandler extends Handler {
    public static final int FIRST_STEP = -1;

    public AsyncStepHandler() {
        super(Looper.getMainLooper());
    }

    public abstract void handleStep(Message msg);

    @Override
    public void handleMessage(Message msg) {
        handleStep(msg);
    }

    public void start() {
        sendEmptyMessage(FIRST_STEP);
    }
}
