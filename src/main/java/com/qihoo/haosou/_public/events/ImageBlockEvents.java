/*
 * One mutable flag. The subscribers of a post share the same instance, so a change made by one is
 * seen by those called after it.
 */
package com.qihoo.haosou._public.events;

/**
 * No-image mode events.
 */
public class ImageBlockEvents {

    /** The no-image mode changed; blockImages may be cleared by the receiver. */
    public static class ImageBlockChanged {
        public boolean blockImages;

        public ImageBlockChanged(boolean blockImages) {
            this.blockImages = blockImages;
        }
    }
}
