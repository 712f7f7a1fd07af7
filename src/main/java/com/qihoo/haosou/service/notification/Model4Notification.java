/*
 * Builds and shows a notification whose custom layout holds a main picture, a corner icon and the
 * snippet, styled by the NotificationBar4 section of the test.json asset. initModel fetches the
 * model icon first, or uses the logo, and then loadImage fetches the payload image. Once the image
 * is scaled, buildContent and show are posted to the constructing thread through the Handler. The
 * corner icon comes from the model and the main picture from the payload. buildContent then sets
 * the ticker and small icon, while applyIntent builds the base notification and attaches the
 * custom view.
 */
package com.qihoo.haosou.service.notification;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.qihoo.haosou.core.util.DensityUtil;
import com.qihoo.haosou.msearchpublic.util.AssetFileReader;
import com.qihoo.haosou.msearchpublic.util.BitmapUtils;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.haosou.resource.ResourceIds.DrawableIds;
import com.qihoo.haosou.resource.ResourceIds.LayoutIds;
import com.qihoo.haosou.resource.ResourceIds.ViewIds;
import com.qihoo.haosou.service.notify.model.NotificationContext.NotifyPayload;
import com.qihoo.haosou.service.notification.model.NotificationModel4;
import com.qihoo.haosou.service.notification.image.BitmapCallback;
import com.qihoo.haosou.service.notification.image.ImageResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class Model4Notification extends NotificationTemplate {
    private RemoteViews remoteViews;
    /**
     * Carries colors, the transparency flag and the corner icon. The corner icon is written by the
     * load callback or by the empty-URL branch before loadImage runs.
     */
    private NotificationModel4 model;
    /**
     * Holds the scaled payload image. A shown notification always has it non-null, since
     * buildContent is posted only after a successful scale.
     */
    private Bitmap image;
    /**
     * Created during field initialization, before initModel runs, and bound to the constructing
     * thread's Looper, which that thread must have.
     */
    private Handler handler = new Handler();

    public Model4Notification(Context context, NotifyPayload payload) {
        super(context, payload);
        initModel();
    }

    protected void initModel() {
        model = new NotificationModel4();
        AssetFileReader reader = new AssetFileReader(context);
        String string = reader.read("test.json");
        if (!TextUtils.isEmpty(string)) {
            try {
                JSONObject jsonObject = new JSONObject(string);
                // A missing NotificationBar4 key throws JSONException and is only logged; the
                // model keeps its starting values.
                if (jsonObject.getJSONObject("NotificationBar4") != null) {
                    model.fromJson(jsonObject.getJSONObject("NotificationBar4")
                            .toString());
                }
            } catch (JSONException e) {
                LogUtil2.debug(e);
            }
        }
        // With an icon URL, loadImage waits for the icon callback; without one, it runs
        // synchronously inside the constructor with the default logo as the icon.
        if (!TextUtils.isEmpty(model.getIconUrl())) {
            BitmapCallback bitmapCallback = new BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    if (bitmap != null) {
                        model.setIcon(bitmap);
                    } else {
                        model.setIcon(defaultBitmap());
                    }
                    // Posting keeps loadImage on the handler's thread whatever thread delivered
                    // the icon.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadImage();
                        }
                    });
                }
            };
            String iconUrl = model.getIconUrl();
            imageLoader4.get(iconUrl, new ImageResponseListener(bitmapCallback), 0,
                    0);
        } else {
            model.setIcon(defaultBitmap());
            loadImage();
        }

    }

    private void loadImage() {
        String imageUrl = payload.getImageUrl();
        // No image URL, a null bitmap or a null scaling result each leave the notification unbuilt
        // and unshown; there is no fallback picture.
        if (!TextUtils.isEmpty(imageUrl)) {
            BitmapCallback bitmapCallback = new BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    if (bitmap != null) {
                        // Target height 64, the same as the third layout.
                        image = BitmapUtils.scaleToHeight(context, bitmap, 64);
                        if (image != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    buildContent();
                                    show();
                                }
                            });
                        }
                    }
                }
            };
            imageLoader4.get(imageUrl, new ImageResponseListener(bitmapCallback), 0,
                    0);
        }
    }

    @Override
    protected void buildContent() {
        super.buildContent();
        notification.tickerText = payload.getContent();
        notification.icon = DrawableIds.notification_small_icon;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void applyIntent(PendingIntent pendingIntent) {
        // buildRemoteViews must come after build(), because it writes contentView on the returned
        // object.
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
        remoteViews = new RemoteViews(context.getPackageName(),
                LayoutIds.model4_view);
        //设置主图片
        remoteViews.setImageViewBitmap(ViewIds.model4_icon, image);
        //设置角标图片
        if (model.getIcon() != null) {
            remoteViews.setImageViewBitmap(ViewIds.model4_subscript_icon, model.getIcon());
        } else {
            remoteViews.setImageViewBitmap(ViewIds.model4_subscript_icon,
                    BitmapFactory.decodeResource(context.getResources(), DrawableIds.notify_logo24));
        }

        remoteViews.setTextViewText(ViewIds.model4_snippet,
                DensityUtil.toText(payload.getContent()));
        // Opaque mode recolors snippet and subscript and paints the title area. Transparent mode
        // only clears the title area background.
        if (!model.isTransparent()) {
            remoteViews.setTextColor(ViewIds.model4_snippet, model.getSnippetColor());
            remoteViews.setTextColor(ViewIds.model4_subscript, model.getSubscriptColor());
            remoteViews.setInt(ViewIds.model4_title_layout,
                    "setBackgroundColor", model.getTitleBackgroundColor());
        } else {
            remoteViews.setInt(ViewIds.model4_title_layout,
                    "setBackgroundColor", Color.TRANSPARENT);
        }
        notification.contentView = remoteViews;
    }

    /**
     * Decodes the notify logo anew on every call.
     */
    protected Bitmap defaultBitmap() {
        return BitmapFactory.decodeResource(context.getResources(), DrawableIds.notify_logo24);
    }
}
