/*
 * Plain holder of six flags, all false until a caller sets them; nothing here computes or checks
 * them.
 */
package com.qihoo.gaia.view.scroll;

/**
 * Whether a view can scroll each way, and whether it sits at the start or end of that range.
 */
public class ScrollState {
    public boolean horizontalScrollable;
    public boolean horizontalAtStart;
    public boolean horizontalAtEnd;
    public boolean verticalScrollable;
    public boolean verticalAtStart;
    public boolean verticalAtEnd;
}
