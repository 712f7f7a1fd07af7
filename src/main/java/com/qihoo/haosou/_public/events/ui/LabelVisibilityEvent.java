/*
 * One public, mutable flag: true shows the labels and false hides them.
 */
package com.qihoo.haosou._public.events.ui;

/**
 * Shows or hides the hot-word labels.
 */
public class LabelVisibilityEvent {
    public boolean visible;

    public LabelVisibilityEvent(boolean visible) {
        this.visible = visible;
    }
}
