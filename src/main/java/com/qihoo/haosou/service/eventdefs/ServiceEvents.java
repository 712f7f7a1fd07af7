/*
 * Event types for the service's event bus. Two are subclasses that only rename existing
 * notification events; the rest carry plain data or nothing.
 */
package com.qihoo.haosou.service.eventdefs;

import android.app.Notification;

/**
 * Events of the push service. BootCheckEvent is the ClearEvent posted 180 s after start (cached
 * pushes are shown then); ShowNotificationEvent is the NotificationShow the persistent bar posts.
 */
public class ServiceEvents {
    public static class BootCheckEvent extends NotificationEvents.ClearEvent {
    }

    public static class ShowNotificationEvent extends NotificationEvents.NotificationShow {
        public ShowNotificationEvent(Notification n, int id) {
            super(n, id);
        }
    }

    /**
     * Carries the notification with its id. The fields are public and mutable, so a subscriber
     * sees any later change made through the same object.
     */
    public static class CloseNotificationEvent {
        public int id;
        public Notification notification;

        public CloseNotificationEvent(Notification n, int id) {
            notification = n;
            this.id = id;
        }
    }

    /** A control push asks for an update check. */
    public static class CheckUpdateEvent {
    }
}
