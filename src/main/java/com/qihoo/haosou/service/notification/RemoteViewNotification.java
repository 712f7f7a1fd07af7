/*
 * Shows a notification with an expanded custom view holding the payload title over a large payload
 * image, colored from the NotificationBar5 section of the test.json asset. initModel parses the
 * model and fetches the payload image through imageLoader4. Only a non-null bitmap leads to
 * buildContent and show, so without an image URL or a loaded bitmap nothing is shown. applyIntent
 * builds a plain notification with the deprecated Notification constructor and setLatestEventInfo.
 * Only when NetworkUtil.isSupported() is true does it set maximum priority and attach the custom
 * layout as bigContentView.
 */
package com.qihoo.haosou.service.notification;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.qihoo.haosou.msearchpublic.util.AssetFileReader;
import com.qihoo.haosou.msearchpublic.util.BitmapUtils;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.haosou.msearchpublic.util.NetworkUtil;
import com.qihoo.haosou.resource.ResourceIds.DrawableIds;
import com.qihoo.haosou.resource.ResourceIds.LayoutIds;
import com.qihoo.haosou.resource.ResourceIds.ViewIds;
import com.qihoo.haosou.service.notify.model.NotificationContext.NotifyPayload;
import com.qihoo.haosou.service.notification.model.NotificationModel5;
import com.qihoo.haosou.service.notification.image.BitmapCallback;
import com.qihoo.haosou.service.notification.image.ImageResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteViewNotification extends NotificationTemplate {

    private RemoteViews remoteViews;
    /**
     * The image is scaled to height 170 in the load callback and read by buildRemoteViews, so it
     * must be set before buildContent runs.
     */
    private Bitmap image;
    private NotificationModel5 model;

    public RemoteViewNotification(Context context, NotifyPayload payload) {
        super(context, payload);
        initModel();
    }

    protected void initModel() {
        model = new NotificationModel5();
        AssetFileReader reader = new AssetFileReader(context);
        String string = reader.read("test.json");
        if (!TextUtils.isEmpty(string)) {
            try {
                JSONObject jsonObject = new JSONObject(string);
                // A missing NotificationBar5 key throws and is only logged, so the text and
                // background colors are whatever NotificationModel5 starts with.
                if (jsonObject.getJSONObject("NotificationBar5") != null) {
                    model.fromJson(jsonObject.getJSONObject("NotificationBar5")
                            .toString());
                }
            } catch (JSONException e) {
                LogUtil2.debug(e);
            }
        }
        String imageUrl = payload.getImageUrl();
        // An empty image URL leaves the notification unbuilt, because buildContent and show are
        // called only from the callback.
        if(!TextUtils.isEmpty(imageUrl)){
            BitmapCallback bitmapCallback = new BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    if (bitmap != null) {
                        // buildContent and show run in the callback itself, with no Handler, so
                        // they run on whatever thread the listener delivers to.
                        image = BitmapUtils.scaleToHeight(context, bitmap, 170);
                        buildContent();
                        show();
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
        notification.tickerText = payload.getTitle() + " " + payload.getContent();
        notification.icon = DrawableIds.notification_small_icon;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void applyIntent(PendingIntent pendingIntent) {
        // A when value of 0 sets the event time to the epoch rather than to the current time.
        notification = new Notification(DrawableIds.ic_launcher, payload.getTitle(), 0);
        notification.setLatestEventInfo(context, payload.getTitle(), payload.getContent(), pendingIntent);
        // When the check fails, the notification keeps only the standard title and content from
        // setLatestEventInfo.
        if(NetworkUtil.isSupported()){
            // Any Exception or Error thrown while setting priority or building the view is
            // swallowed, which leaves the plain notification in place.
            try {
                notification.priority = Notification.PRIORITY_MAX;
                buildRemoteViews();
            } catch (Exception | Error ignored){
            }
        }
    }

    @SuppressLint("NewApi")
    private void buildRemoteViews() {
        remoteViews = new RemoteViews(context.getPackageName(), LayoutIds.remoteview_notification);
        remoteViews.setTextViewText(ViewIds.TextView_content, payload.getTitle());
        remoteViews.setTextColor(ViewIds.TextView_content, model.getTextColor());
        // setInt makes the host call View.setBackgroundColor on the text view, so the color fills
        // only behind the title.
        remoteViews.setInt(ViewIds.TextView_content, "setBackgroundColor", model.getBackgroundColor());
        remoteViews.setImageViewBitmap(ViewIds.Imageview_moview, image);
        // The logo always uses the launcher drawable, whatever the model says.
        remoteViews.setImageViewResource(ViewIds.Imageview_logo, DrawableIds.ic_launcher);
        notification.bigContentView = remoteViews;
    }

}
