/*
 * Collects a notification's title, text, id, default flags and tap intent through chained setters,
 * then show builds it with NotificationCompat and posts it. Nothing is posted before show. Calling
 * show again with the same id replaces the earlier notification instead of adding another.
 */
package com.qihoo.gaia.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.qihoo.gaia.R;

/**
 * Builds and shows one status bar notification. Defaults are Notification.DEFAULT_* values.
 */
public class NotificationBuilder {

    private final Context context;
    private String title;
    private String text;
    /**
     * Stays 0 unless set, so builders that never set an id all post under 0 and replace one
     * another.
     */
    private int id;
    /**
     * 0 means no default sound, vibration or lights.
     */
    private int defaults;
    private PendingIntent contentIntent;

    public NotificationBuilder(Context context) {
        this.context = context;
    }

    public NotificationBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public NotificationBuilder setText(String text) {
        this.text = text;
        return this;
    }

    public NotificationBuilder setId(int id) {
        this.id = id;
        return this;
    }

    public NotificationBuilder setDefaults(int defaults) {
        this.defaults = defaults;
        return this;
    }

    public NotificationBuilder setContentIntent(PendingIntent intent) {
        this.contentIntent = intent;
        return this;
    }

    public void show() {
        // Auto-cancel removes the notification from the status bar when the user taps it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setDefaults(defaults);
        // The intent is set only when one was given, so a notification without one opens nothing
        // on tap.
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id that is already shown updates that notification in place.
        nm.notify(id, builder.build());
    }
}
