/*
 * Event payload classes for counting and simple flags or pairs. Each is a constructor that fills
 * public fields, except CountEvent, whose count is read through getCount.
 */
package com.qihoo.gaia._eventdefs;

public class CountEvents {

    public static class TickEvent {}

    public static class ResetCountEvent {}

    public static class CountEvent {

        /**
         * Package-private, so code outside this package reads it through getCount only.
         */
        int count;

        public int getCount() {
            return this.count;
        }

        public CountEvent(int count) {
            this.count = count;
        }
    }

    public static class FlagEvent {

        public boolean flag;

        public FlagEvent(boolean flag) {
            this.flag = flag;
        }
    }

    public static class NamePairEvent {

        public String first;
        public String second;

        public NamePairEvent(String first, String second) {
            this.first = first;
            this.second = second;
        }
    }
}
