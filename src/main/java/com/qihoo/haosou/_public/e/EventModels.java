/*
 * Groups small event and value-holder classes that carry one or two values to their receivers.
 * Most are mutable holders with public fields. Some extend event types from other packages so they
 * can be posted and received as those types. WeatherToggleEvent builds on FlagPair and keeps its
 * flags in both the inherited fields and its own.
 */
package com.qihoo.haosou._public.e;

import com.amap.api.location.AMapLocation;
import com.qihoo.haosou._public.event.Events;
import com.qihoo.haosou._public.events.global.WeatherUpdatedEvent;

public class EventModels {

    public static class IntCounter {
        public int value;
    }

    /** Posted when new weather data is stored. */
    public static class CancelEvent extends WeatherUpdatedEvent {
    }

    public static class LocationEvent {
        /**
         * May be null if the constructor is given null.
         */
        public AMapLocation location = null;

        public LocationEvent(AMapLocation location) {
            this.location = location;
        }
    }

    /** Posted when the list of openable apps is loaded. */
    public static class NoResultEvent extends Events.AppEvent {
    }

    public static class IntValue {
        public int value;

        public IntValue(int value) {
            this.value = value;
        }
    }

    public static class FlagPair {
        public boolean primary = false;
        public boolean secondary = false;

        public FlagPair(boolean value1, boolean value2) {
            primary = value1;
            secondary = value2;
        }
    }

    /** Turns location for the weather on or off; quickCheck asks for a fresh fix soon. */
    public static class WeatherToggleEvent extends FlagPair {
        /**
         * After construction, enabled equals primary and quickCheck equals secondary. All four
         * fields are public, so writing one pair does not update the other.
         */
        public boolean enabled;
        public boolean quickCheck;

        public WeatherToggleEvent(boolean enabled, boolean quickCheck) {
            super(enabled, quickCheck);
            this.enabled = enabled;
            this.quickCheck = quickCheck;
        }
    }

    public static class BoolFlag {
        public boolean value;
    }

    public static class NamedString {
        public String value;

        public NamedString(String value) {
            this.value = value;
        }
    }

    public static class NullableBool {
        /**
         * Boxed, so value can be null as well as true or false.
         */
        public Boolean value;
    }

    public static class StringBox {
        public String value;

        public StringBox(String s) {
            value = s;
        }
    }
}
