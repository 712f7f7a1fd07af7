package com.qihoo.haosou._public.events;

/**
 * Application-wide plugin events.
 */
public class PluginEvents {

    /** The user leaves the app. */
    public static class ExitAppEvent {
    }

    /** Another process has updated the plugins. */
    public static class PluginUpdateEvent {
    }
}
