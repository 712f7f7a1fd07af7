/*
 * Event payload types: two empty marker events, and two holders that pair an Android Notification
 * with an int id, one for showing and one for updating.
 */
package com.qihoo.haosou.service.eventdefs;

import android.app.Notification;

public class NotificationEvents {
    public static class ClearEvent {
    }

    public static class CancelEvent {
    }

    public static class NotificationShow {
        public int id;
        public Notification notification;

        /**
         * The constructor takes the notification first and the id second, the reverse of the field
         * order.
         */
        public NotificationShow(Notification n, int id) {
            notification = n;
            this.id = id;
        }
    }

    public static class NotificationUpdate {
        public int id;
        public Notification notification;

        public NotificationUpdate(Notification n, int id) {
            notification = n;
            this.id = id;
        }
    }
}
