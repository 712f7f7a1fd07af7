/*
 * A base holder whose reset() hook is empty here; subclasses override it to clear the state they
 * bound.
 */
package com.qihoo.gaia.view.appcard;

/**
 * Base of the list row holders. reset() is called before a recycled row is bound again;
 * subclasses clear what they set.
 */
public class ViewHolderBase {
    public void reset() {
    }
}
