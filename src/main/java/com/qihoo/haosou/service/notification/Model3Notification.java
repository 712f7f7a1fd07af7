/*
 * Builds and shows a notification whose custom layout holds a main picture, a small logo, the
 * payload title, the time and the snippet, styled by the NotificationBar3 section of the test.json
 * asset. initModel runs two loads in sequence. It first fetches the model icon, or sets a default,
 * and only then does loadImage fetch the payload image. The image is scaled and stored, and only
 * then are buildContent and show posted. The Handler moves each continuation onto the thread that
 * built the object. If there is no image URL, or the image cannot be loaded or scaled, nothing is
 * built or shown.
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
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import com.qihoo.haosou.core.util.DensityUtil;
import com.qihoo.haosou.msearchpublic.util.AssetFileReader;
import com.qihoo.haosou.msearchpublic.util.BitmapUtils;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.haosou.resource.ResourceIds.DrawableIds;
import com.qihoo.haosou.resource.ResourceIds.LayoutIds;
import com.qihoo.haosou.resource.ResourceIds.ViewIds;
import com.qihoo.haosou.service.notify.model.NotificationContext.NotifyPayload;
import com.qihoo.haosou.service.notification.model.NotificationModel3;
import com.qihoo.haosou.service.notification.image.BitmapCallback;
import com.qihoo.haosou.service.notification.image.ImageResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class Model3Notification extends NotificationTemplate {
    private RemoteViews remoteViews;
    private NotificationModel3 model;
    /**
     * Scaled payload image. It is set only by loadImage's callback and is non-null whenever
     * buildContent is posted from there.
     */
    private Bitmap image;
    /**
     * Field initializers run before the constructor body, so this Handler exists before initModel
     * and is tied to the constructing thread's Looper; that thread must have one.
     */
    private Handler handler= new Handler();

    public Model3Notification(Context baseContext, NotifyPayload payload) {
        super(baseContext, payload);
        initModel();
    }

    protected void initModel() {
        model = new NotificationModel3();
        AssetFileReader reader = new AssetFileReader(context);
        String string = reader.read("test.json");
        // The log text is fixed and says nothing about the asset actually read.
        LogUtil2.debug("Notification", "initModel:load V5 file!");
        if (!TextUtils.isEmpty(string)) {
            try {
                JSONObject jsonObject = new JSONObject(string);
                // A missing NotificationBar3 key throws and is only logged, so the model keeps its
                // starting values.
                if (jsonObject.getJSONObject("NotificationBar3") != null) {
                    model.fromJson(jsonObject.getJSONObject("NotificationBar3")
                            .toString());
                    LogUtil2.info("Notification", "initModel:context=" + jsonObject.getJSONObject("NotificationBar3").toString());
                }
            } catch (JSONException e) {
                LogUtil2.info("Notification", e);
            }
        }
        // The icon load is only the first stage: its result goes onto the model, and the image
        // fetch starts only after it completes. buildRemoteViews never reads the model icon, so
        // the icon affects only the order of the loads.
        if (!TextUtils.isEmpty(model.getIconUrl())) {
            LogUtil2.debug("Notification", "initModel:getIconUrl");
            BitmapCallback bitmapCallback = new BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    if (bitmap != null) {
                        model.setIcon(bitmap);
                    } else {
                        model.setIcon(defaultBitmap());
                    }
                    // loadImage is posted rather than called directly, so it runs on the handler's
                    // thread and not on the thread that delivered the bitmap.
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
            LogUtil2.info("Notification", "initModel:Empty");
            model.setIcon(defaultBitmap());
            // Without an icon URL, loadImage runs synchronously inside the constructor.
            loadImage();
        }

    }
     private void loadImage(){
         String imageUrl = payload.getImageUrl();
         // An empty image URL ends the chain here and the notification is never shown.
         if(!TextUtils.isEmpty(imageUrl)){
             BitmapCallback bitmapCallback = new BitmapCallback() {
                 @Override
                 public void onBitmapLoaded(Bitmap bitmap) {
                     if(bitmap!=null){
                         // Scaled to a target height of 64 through BitmapUtils.scaleToHeight. A
                         // null bitmap or a null scaling result stops the chain without any
                         // fallback.
                         image = BitmapUtils.scaleToHeight(context, bitmap, 64);
                         if(image!=null){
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
             imageLoader4.get(imageUrl,new ImageResponseListener(bitmapCallback), 0,
                     0);
         }
     }

    @Override
    protected void buildContent() {
        super.buildContent();
        notification.tickerText = payload.getTitle() + " " + payload.getContent();
        notification.icon = DrawableIds.notification_small_icon;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void applyIntent(PendingIntent pendingIntent) {
        // buildRemoteViews mutates the object that build() returns, so it must follow build().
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
        // 24-hour time of building, so 14:05 shows as 14:05 and not 2:05.
        String time = DateFormat.format("kk:mm",
                System.currentTimeMillis()).toString();
        remoteViews = new RemoteViews(context.getPackageName(),
                LayoutIds.model3_view);
        //设置主图片
        remoteViews.setImageViewBitmap(ViewIds.model3_icon, image);
        //设置内容区图标
        remoteViews.setImageViewBitmap(ViewIds.model3_content_icon,
                BitmapFactory.decodeResource(context.getResources(), DrawableIds.notify_logo24));
        remoteViews.setTextViewText(ViewIds.model3_title, payload.getTitle());
        remoteViews.setTextViewText(ViewIds.model3_time, time);
        remoteViews.setTextViewText(ViewIds.model3_snippet,
                DensityUtil.toText(payload.getContent()));
        // Opaque mode recolors title, time and snippet and paints only the content area.
        // Transparent mode clears that background and keeps the layout's text colors.
        if (!model.isTransparent()) {
            remoteViews.setTextColor(ViewIds.model3_title, model.getTitleColor());
            remoteViews.setTextColor(ViewIds.model3_time, model.getTimeColor());
            remoteViews.setTextColor(ViewIds.model3_snippet, model.getSnippetColor());
            remoteViews.setInt(ViewIds.model3_content_layout,
                    "setBackgroundColor", model.getContentBackgroundColor());
        } else {
            remoteViews.setInt(ViewIds.model3_content_layout,
                    "setBackgroundColor", Color.TRANSPARENT);
        }
        notification.contentView = remoteViews;
    }

    /**
     * The fallback is the small notify logo, not the launcher icon used by the first two layouts.
     */
    protected Bitmap defaultBitmap() {
        return BitmapFactory.decodeResource(context.getResources(), DrawableIds.notify_logo24);
    }
}
