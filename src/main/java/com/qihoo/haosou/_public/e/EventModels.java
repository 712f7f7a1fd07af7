package com.qihoo.haosou._public.e;

import com.amap.api.location.AMapLocation;

public class EventModels {

    public static class IntCounter {
        public int value;
    }

    public static class CancelEvent {
    }

    public static class LocationEvent {
        public AMapLocation location = null;

        public LocationEvent(AMapLocation location) {
            this.location = location;
        }
    }

    public static class NoResultEvent {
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
        public Boolean value;
    }

    public static class StringBox {
        public String value;

        public StringBox(String s) {
            value = s;
        }
    }
}
