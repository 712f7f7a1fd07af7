/*
 * Runs messages on the main looper whatever thread creates the handler. Filtering happens in
 * dispatchMessage, so the callbacks of a gone screen never run.
 */
package com.qihoo.gaia.handler;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Main-thread handler of a screen. It holds its activity weakly and drops the messages that
 * arrive after that activity has finished; with no activity given every message is handled.
 */
public class BaseHandler extends Handler {

    /**
     * Null when built without a context. The weak reference lets the context be collected while
     * messages are still queued.
     */
    private final WeakReference<Context> owner;

    public BaseHandler(Context context) {
        super(Looper.getMainLooper());
        owner = context == null ? null : new WeakReference<Context>(context);
    }

    @Override
    public void dispatchMessage(Message msg) {
        if (owner != null) {
            Context context = owner.get();
            // A collected context counts as gone. A context that is not an Activity is only
            // checked for having been collected.
            if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
                return;
            }
        }
        super.dispatchMessage(msg);
    }
}
