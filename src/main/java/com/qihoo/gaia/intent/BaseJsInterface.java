/*
 * Base class for JavaScript bridge objects. canInject always returns true here, and subclasses may
 * override it.
 */
package com.qihoo.gaia.intent;

public class BaseJsInterface {

    /** Whether the bridge may be added to a page now. */
    public boolean canInject() {
        return true;
    }
}
