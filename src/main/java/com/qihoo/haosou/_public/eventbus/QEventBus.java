/*
 * A tagged bus is created on its first request and kept for the life of the process. Each is
 * separate from the default bus, so an event posted on one tag reaches only that tag's
 * subscribers.
 */
package com.qihoo.haosou._public.eventbus;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Hands out EventBus instances: the default bus, and one bus per tag.
 */
public class QEventBus {
    private static final Map<String, EventBus> buses = new HashMap<String, EventBus>();

    public static EventBus getEventBus() {
        return EventBus.getDefault();
    }

    /**
     * Synchronized so that two threads asking for the same new tag get one bus. A null tag returns
     * the default bus.
     */
    public static synchronized EventBus getEventBus(String tag) {
        if (tag == null) {
            return getEventBus();
        }
        EventBus bus = buses.get(tag);
        if (bus == null) {
            bus = new EventBus();
            buses.put(tag, bus);
        }
        return bus;
    }
}
