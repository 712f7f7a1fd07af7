/*
 * Three plain event classes with no logic. ThemeChangedEvent's themeId is public and mutable,
 * AppEvent carries nothing, and WeatherToggleEvent hands both flags unchanged to its EventModels
 * parent.
 */
package com.qihoo.haosou._public.event;

import com.qihoo.haosou._public.e.EventModels;

/**
 * Bus events of the browser shell.
 */
public class Events {

    /** The theme was switched; 0 is the day theme. */
    public static class ThemeChangedEvent {
        public int themeId;

        public ThemeChangedEvent(int themeId) {
            this.themeId = themeId;
        }
    }

    /** The list of apps that pages may open has been (re)loaded. */
    public static class AppEvent {
    }

    /** Same event as EventModels.WeatherToggleEvent, under the name page scripts post it. */
    public static class WeatherToggleEvent extends EventModels.WeatherToggleEvent {
        public WeatherToggleEvent(boolean enabled, boolean quickCheck) {
            super(enabled, quickCheck);
        }
    }
}
