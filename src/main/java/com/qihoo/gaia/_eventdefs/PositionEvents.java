/*
 * Events carrying an x, y position, and a reset with no data.
 */
package com.qihoo.gaia._eventdefs;

public class PositionEvents {

    public static class ResetPositionEvent {}

    public static class PositionEvent {
        public int x;
        public int y;

        public PositionEvent(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }
}
