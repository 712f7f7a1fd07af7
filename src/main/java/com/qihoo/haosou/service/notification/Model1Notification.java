/*
 * Builds and shows a notification whose custom layout holds an icon, the payload title, the
 * current time and the content snippet, styled by colors from the NotificationBar1 section of the
 * test.json asset. The constructor calls initModel, which fills the NotificationModel and resolves
 * the icon, then calls the inherited buildContent and show. The icon comes either from a fetch
 * through imageLoader4 or from the launcher drawable. applyIntent builds the base notification
 * with NotificationCompat, then buildRemoteViews overwrites its ticker, small icon and
 * contentView. The model field is shared between the load callback and buildRemoteViews, so the
 * icon is set before buildContent runs.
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
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import com.qihoo.haosou.core.util.DensityUtil;
import com.qihoo.haosou.msearchpublic.util.AssetFileReader;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.haosou.resource.ResourceIds.DrawableIds;
import com.qihoo.haosou.resource.ResourceIds.LayoutIds;
import com.qihoo.haosou.resource.ResourceIds.ViewIds;
import com.qihoo.haosou.service.notify.model.NotificationContext.NotifyPayload;
import com.qihoo.haosou.service.notification.model.NotificationModel;
import com.qihoo.haosou.service.notification.image.BitmapCallback;
import com.qihoo.haosou.service.notification.image.ImageResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class Model1Notification extends NotificationTemplate {
    private RemoteViews remoteViews;
    /**
     * Style settings parsed from the asset, plus the resolved icon; initModel creates it before
     * anything reads it.
     */
    private NotificationModel model;

    public Model1Notification(Context baseContext, NotifyPayload payload) {
        super(baseContext, payload);
        // Runs inside the constructor, so when there is no icon URL the notification is built and
        // shown before the constructor returns.
        initModel();
    }

    protected void initModel() {
        model = new NotificationModel();
        AssetFileReader reader = new AssetFileReader(context);
        String string = reader.read("test.json");
        // A null or empty read skips parsing and leaves the model with whatever NotificationModel
        // starts with.
        if (!TextUtils.isEmpty(string)) {
            try {
                JSONObject jsonObject = new JSONObject(string);
                // org.json's getJSONObject throws JSONException for a missing key, so an absent
                // section ends in the catch below and the model keeps its starting values.
                if (jsonObject.getJSONObject("NotificationBar1") != null) {
                    model.fromJson(jsonObject.getJSONObject("NotificationBar1")
                            .toString());
                }
            } catch (JSONException e) {
                LogUtil2.debug(e);
            }
        }
        // With an icon URL, building waits for the asynchronous load. A null bitmap still leads to
        // a shown notification, just with the launcher icon.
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
        // buildRemoteViews has to run after build(), because it assigns fields on the Notification
        // object that build() returns; the custom contentView then takes the place of the standard
        // title and text layout.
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
        LogUtil2.debug("mModel is" + model);
        // Time of building as 24-hour hours and minutes, so 9:05 in the evening becomes 21:05.
        String time = DateFormat.format("kk:mm",
                System.currentTimeMillis()).toString();
        remoteViews = new RemoteViews(context.getPackageName(),
                LayoutIds.model1_view);
        // Falls back to the launcher drawable when no icon has been set on the model.
        if (model.getIcon() != null) {
            remoteViews.setImageViewBitmap(ViewIds.model1_icon, model.getIcon());
        } else {
            remoteViews.setImageViewBitmap(ViewIds.model1_icon, defaultBitmap());
        }
        remoteViews.setTextViewText(ViewIds.model1_title, payload.getTitle());
        remoteViews.setTextViewText(ViewIds.model1_time, time);
        remoteViews.setTextViewText(ViewIds.model1_snippet,
                DensityUtil.toText(payload.getContent()));
        // Opaque mode paints the icon area and the content area from model colors and recolors all
        // three texts. Transparent mode only clears the three backgrounds and leaves the text
        // colors from the layout.
        if (!model.isTransparent()) {
            // setInt makes the notification host call View.setBackgroundColor on the view with
            // this id.
            remoteViews.setInt(ViewIds.model1_icon_layout,
                    "setBackgroundColor", model.getIconBackgroundColor());
            remoteViews.setInt(ViewIds.model1_icon,
                    "setBackgroundColor", model.getIconBackgroundColor());
            remoteViews.setInt(ViewIds.model1_content_layout,
                    "setBackgroundColor", model.getContentBackgroundColor());

            remoteViews.setTextColor(ViewIds.model1_title, model.getTitleColor());
            remoteViews.setTextColor(ViewIds.model1_time, model.getTimeColor());
            remoteViews.setTextColor(ViewIds.model1_snippet, model.getSnippetColor());
        } else {
            remoteViews.setInt(ViewIds.model1_icon_layout,
                    "setBackgroundColor", Color.TRANSPARENT);
            remoteViews.setInt(ViewIds.model1_icon,
                    "setBackgroundColor", Color.TRANSPARENT);
            remoteViews.setInt(ViewIds.model1_content_layout,
                    "setBackgroundColor", Color.TRANSPARENT);

        }
        LogUtil2.debug("mModel's color" + model.getContentBackgroundColor());
        // The ticker joins title and content with one space, so "Sale" and "Ends today" give "Sale
        // Ends today".
        notification.tickerText = payload.getTitle() + " " + payload.getContent();
        notification.icon = DrawableIds.notification_small_icon;
        notification.contentView = remoteViews;
    }

    /**
     * Decodes a new launcher bitmap on each call. It serves as the fallback for a failed load and
     * for a missing icon URL.
     */
    protected Bitmap defaultBitmap() {
        return BitmapFactory.decodeResource(context.getResources(), DrawableIds.ic_launcher);
    }
}
