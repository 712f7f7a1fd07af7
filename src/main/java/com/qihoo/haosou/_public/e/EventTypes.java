/*
 * Declares two marker event classes with no fields. Pending is a plugin update event; Completed
 * has no supertype.
 */
package com.qihoo.haosou._public.e;

import com.qihoo.haosou._public.events.PluginEvents;

public class EventTypes {

    /** Plugins were updated by another process. */
    public static class Pending extends PluginEvents.PluginUpdateEvent {
    }

    public static class Completed {
    }
}
