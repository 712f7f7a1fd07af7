/*
 * Builds and shows a notification with an icon beside a single content text, styled from the
 * NotificationBar2 section of the test.json asset. The constructor runs initModel, which parses
 * the section into a NotificationModel2, resolves the icon from its URL or from the launcher
 * drawable, and then calls the inherited buildContent and show. applyIntent creates the base
 * notification through NotificationCompat and hands off to buildRemoteViews, which replaces its
 * ticker, small icon and content view. The payload title appears only in the standard builder
 * fields, not in the custom layout.
 */
package com.qihoo.haosou.service.notification;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.qihoo.haosou.core.util.DensityUtil;
import com.qihoo.haosou.msearchpublic.util.AssetFileReader;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.haosou.resource.ResourceIds.DrawableIds;
import com.qihoo.haosou.resource.ResourceIds.LayoutIds;
import com.qihoo.haosou.resource.ResourceIds.ViewIds;
import com.qihoo.haosou.service.notify.model.NotificationContext.NotifyPayload;
import com.qihoo.haosou.service.notification.model.NotificationModel2;
import com.qihoo.haosou.service.notification.image.BitmapCallback;
import com.qihoo.haosou.service.notification.image.ImageResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class Model2Notification extends NotificationTemplate {
    private RemoteViews remoteViews;
    /**
     * Holds parsed colors, the transparency flag and the icon set by initModel; buildRemoteViews
     * reads all of these.
     */
    private NotificationModel2 model;

    public Model2Notification(Context context, NotifyPayload payload) {
        super(context, payload);
        // Called from the constructor, so without an icon URL the notification is already shown
        // when the constructor returns.
        initModel();
    }

    protected void initModel() {
        model = new NotificationModel2();
        AssetFileReader reader = new AssetFileReader(context);
        String string = reader.read("test.json");
        // With no asset text, parsing is skipped and the model's starting values are used.
        if (!TextUtils.isEmpty(string)) {
            try {
                JSONObject jsonObject = new JSONObject(string);
                // A missing NotificationBar2 key makes getJSONObject throw, which the catch only
                // logs.
                if (jsonObject.getJSONObject("NotificationBar2") != null) {
                    model.fromJson(jsonObject.getJSONObject("NotificationBar2")
                            .toString());
                }
            } catch (JSONException e) {
                LogUtil2.debug(e);
            }
        }
        // When a URL is present, buildContent and show wait for the load callback; a null bitmap
        // falls back to the launcher icon so the notification still appears.
        if (!TextUtils.isEmpty(model.getIconUrl())) {
            BitmapCallback bitmapCallback = new BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    if (bitmap != null) {
                        model.setIcon(bitmap);
                    } else {
                        model.setIcon(defaultBitmap());
                    }
                    buildContent();
                    show();
                }
            };
            String iconUrl = model.getIconUrl();
            imageLoader4.get(iconUrl, new ImageResponseListener(bitmapCallback), 0,
                    0);
        } else {
            model.setIcon(defaultBitmap());
            buildContent();
            show();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void applyIntent(PendingIntent pendingIntent) {
        // The Notification object built here is the one buildRemoteViews edits afterwards, so
        // build() must come first.
        notification = new NotificationCompat.Builder(context)
                .setContentTitle(payload.getTitle())
                .setContentText(payload.getContent())
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true)
                .build();
        buildRemoteViews();
    }

    private void buildRemoteViews() {
        LogUtil2.debug("Model2 : " + model);
        remoteViews = new RemoteViews(context.getPackageName(), LayoutIds.model2_view);
        // Decodes the launcher drawable directly when the model carries no icon.
        if (model.getIcon() != null) {
            remoteViews.setImageViewBitmap(ViewIds.model2_icon, model.getIcon());
        } else {
            remoteViews.setImageViewBitmap(ViewIds.model2_icon,
                    BitmapFactory.decodeResource(context.getResources(), DrawableIds.ic_launcher));
        }

        remoteViews.setTextViewText(ViewIds.model2_content,
                DensityUtil.toText(payload.getContent()));
        // Opaque mode sets the icon and content backgrounds and the content and subscript text
        // colors. Transparent mode clears the three backgrounds and leaves text colors from the
        // layout.
        if (!model.isTransparent()) {
            remoteViews.setInt(ViewIds.model2_icon_layout,
                    "setBackgroundColor", model.getIconBackgroundColor());
            remoteViews.setInt(ViewIds.model2_icon,
                    "setBackgroundColor", model.getIconBackgroundColor());
            remoteViews.setInt(ViewIds.model2_content_layout,
                    "setBackgroundColor", model.getContentBackgroundColor());

            remoteViews.setTextColor(ViewIds.model2_content, model.getContentColor());
            // The subscript view only gets a color here; its text comes from the layout.
            remoteViews.setTextColor(ViewIds.model2_subscript, model.getSubscriptColor());
        } else {
            remoteViews.setInt(ViewIds.model2_icon_layout,
                    "setBackgroundColor", Color.TRANSPARENT);
            remoteViews.setInt(ViewIds.model2_icon,
                    "setBackgroundColor", Color.TRANSPARENT);
            remoteViews.setInt(ViewIds.model2_content_layout,
                    "setBackgroundColor", Color.TRANSPARENT);
        }
        LogUtil2.debug("mModel's color" + model.getContentBackgroundColor());
        // Unlike the other layouts, the ticker is the content alone, without the title.
        notification.tickerText = payload.getContent();
        notification.icon = DrawableIds.notification_small_icon;
        notification.contentView = remoteViews;
    }

    /**
     * A new launcher bitmap is decoded on every call.
     */
    protected Bitmap defaultBitmap() {
        return BitmapFactory.decodeResource(context.getResources(), DrawableIds.ic_launcher);
    }


}
