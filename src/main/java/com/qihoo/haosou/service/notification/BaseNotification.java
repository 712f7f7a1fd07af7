/*
 * Builds and posts a one-off Android notification from a NotificationInfo. The constructor fetches
 * the image loader and notification manager and then builds the notification at once, so post()
 * only hands the finished object to the manager. A tap opens PluginActionViewActivity with the
 * info's URL in the ACTION_VIEW extra. Sound, vibration and lights are added only during daytime
 * hours, and the notification clears itself when tapped.
 */
package com.qihoo.haosou.service.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.android.volley.toolbox.ImageLoader;
import com.qihoo.haosou._public.http.HttpManager;
import com.qihoo.haosou.msearchpublic.util.LogUtil;
import com.qihoo.haosou.plugin.base.PluginActionViewActivity;
import com.qihoo.haosou.resource.ResourceIds.DrawableIds;
import com.qihoo.haosou.service.notify.model.info.NotificationInfo;

import java.util.Calendar;
import java.util.Random;

public class BaseNotification {
    /**
     * Shared by every instance and used as the notify id, so posting a new notification replaces
     * whatever this class posted before.
     */
    public static int notifyId = 99999;
    protected NotificationInfo info;
    protected Context context;
    protected NotificationManager notificationManager;
    protected Notification notification;
    protected ImageLoader imageLoader;

    public BaseNotification(Context context, NotificationInfo info) {
        this.context = context;
        this.info = info;
        this.imageLoader = HttpManager.getInstance().getImageLoaderWithoutSd();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        buildContent();
    }

    protected void buildContent() {
        String url = info.getUrl();
        Intent notificationIntent = new Intent(context, PluginActionViewActivity.class);
        notificationIntent.putExtra(Intent.ACTION_VIEW, url);

        // Random request code from 1 to 1000, so each build usually gets its own PendingIntent
        // instead of FLAG_UPDATE_CURRENT overwriting the extras of an earlier one; two draws can
        // still be equal.
        int rand = new Random().nextInt(1000) + 1;
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, rand, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        applyIntent(contentIntent);
        notification = new Notification(DrawableIds.ic_notify_icon, info.getText(), System.currentTimeMillis());

        notification.setLatestEventInfo(context, info.getTitle(), info.getText(), contentIntent);

        if (isNotifyHours()) {

            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.defaults |= Notification.DEFAULT_LIGHTS;
        }
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.contentIntent = contentIntent;
        // Replaces the icon given to the constructor above, so the status bar shows this small
        // icon instead.
        notification.icon = DrawableIds.notification_small_icon;

    }

    public void post() {
        notificationManager.notify(notifyId, notification);
    }

    private void applyIntent(PendingIntent contentIntent) {

    }

    // Sound, vibration and lights only between 08:00 and 22:00
    private boolean isNotifyHours() {
        boolean show;
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // Minutes since midnight: 22:00 gives 1320 and is still inside the range, 22:01 gives 1321
        // and is outside, and 07:59 gives 479 and is outside.
        int minuteOfDay = minute + hour * 60;
        if (minuteOfDay >= 480 && minuteOfDay <= 1320) {
            LogUtil.log("在范围内");
            show = true;
        } else {
            LogUtil.log("在范围外");
            show = false;
        }
        return show;
    }

}
