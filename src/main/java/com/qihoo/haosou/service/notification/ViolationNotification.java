/*
 * Shows a violation-alert notification built from a JSON payload. The constructor parses the JSON
 * into a ViolationModel and then builds and shows the notification through the inherited
 * buildContent and show. The applyIntent override replaces the notification with a max-priority,
 * auto-cancelling one and attaches a custom RemoteViews whose snippet and colours come from the
 * model.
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
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.qihoo.haosou.msearchpublic.util.LogUtil;
import com.qihoo.haosou.resource.ResourceIds.DrawableIds;
import com.qihoo.haosou.resource.ResourceIds.LayoutIds;
import com.qihoo.haosou.resource.ResourceIds.StringIds;
import com.qihoo.haosou.resource.ResourceIds.ViewIds;
import com.qihoo.haosou.service.notify.model.NotificationContext.NotifyPayload;
import com.qihoo.haosou.service.notify.model.ViolationModel;
import com.qihoo.haosou.service.notify.model.ViolationModel.ViolationItem;
import com.qihoo.haosou.service.notify.model.ViolationModel.ViolationItem.ViolationDetail.ViolationSection.ViolationKeyword;

public class ViolationNotification extends NotificationTemplate {
    private String json;
    private ViolationModel model;
    private RemoteViews violationView;

    public ViolationNotification(Context context, NotifyPayload notify) {
        super(context, notify);
        // json must be assigned before parseModel runs, since parseModel reads it and also
        // triggers the build and show.
        this.json = notify.getJson();
        parseModel();
    }

    protected void parseModel() {
        Gson gson = new Gson();
        model = null;
        try {
            // A null json makes Gson return null, which fillViolationView treats as nothing to
            // draw; malformed JSON instead falls back to an empty model.
            model = gson.fromJson(json, new TypeToken<ViolationModel>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            LogUtil.logError("Notification", e);
            model = new ViolationModel();
        }
        buildContent();
        show();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void applyIntent(PendingIntent contentIntent) {
        // Discards any notification built earlier and builds a new one with PRIORITY_MAX and
        // auto-cancel. The custom view is filled only after the build, because it writes into this
        // new object.
        notification = new NotificationCompat.Builder(context).setContentTitle(payload.getTitle())
                .setContentText(payload.getContent()).setWhen(System.currentTimeMillis())
                .setContentIntent(contentIntent).setPriority(NotificationCompat.PRIORITY_MAX).setAutoCancel(true).build();
        fillViolationView();
    }

    private void fillViolationView() {
        // Without a model, the builder's notification is kept with only its title and text.
        if (model == null) {
            return;
        }
        if (context == null) {
            return;
        }
        LogUtil.log("mModel is" + model);
        violationView = new RemoteViews(context.getPackageName(), LayoutIds.violation_model_view);

        violationView.setImageViewBitmap(ViewIds.model_violation_icon, loadIcon());
        violationView.setTextViewText(ViewIds.model_violation_title,
                context.getString(StringIds.notify_interest_violation_title));
        violationView.setTextViewText(ViewIds.model_violation_snippet,
                context.getString(StringIds.notify_interest_violation_message));

        // The first item with a keyword list decides the snippet, even if all its keywords are null
        outer: for (ViolationItem item : model.getItems()) {
            if (item == null) {
                continue;
            }
            if (item.getDetail() == null) {
                continue;
            }
            if (item.getDetail().getSection() == null) {
                continue;
            }
            if (item.getDetail().getSection().getKeywords() == null) {
                continue;
            }
            for (ViolationKeyword key : item.getDetail().getSection().getKeywords()) {
                if (key == null) {
                    continue;
                }
                // Replaces the default message set above with the first non-null keyword's text,
                // and break outer then ends both loops.
                violationView.setTextViewText(ViewIds.model_violation_snippet, key.getText());

                break outer;
            }
            break;
        }
        // A custom style takes all five colours from the model. The default style only clears the
        // three backgrounds to transparent and leaves the text colours from the layout.
        if (!model.isDefaultStyle()) {
            violationView.setInt(ViewIds.model_violation_icon_layout, "setBackgroundColor", model.getIconBackgroundColor());
            violationView.setInt(ViewIds.model_violation_icon, "setBackgroundColor", model.getIconBackgroundColor());
            violationView.setInt(ViewIds.model_violation_content_layout, "setBackgroundColor", model.getContentBackgroundColor());
            violationView.setTextColor(ViewIds.model_violation_title, model.getTitleColor());
            violationView.setTextColor(ViewIds.model_violation_snippet, model.getSnippetColor());

        } else {
            violationView.setInt(ViewIds.model_violation_icon_layout, "setBackgroundColor", Color.TRANSPARENT);
            violationView.setInt(ViewIds.model_violation_icon, "setBackgroundColor", Color.TRANSPARENT);
            violationView.setInt(ViewIds.model_violation_content_layout, "setBackgroundColor", Color.TRANSPARENT);
        }
        // Set after the build, these replace the builder's ticker, small icon and content view, so
        // the custom layout is what the notification shows.
        notification.tickerText = context.getString(StringIds.notify_interest_violation_title);
        notification.icon = DrawableIds.notification_small_icon;
        notification.contentView = violationView;
    }

    /**
     * Decodes the launcher icon anew on each call; being protected, it can be overridden to supply
     * another bitmap.
     */
    protected Bitmap loadIcon() {
        return BitmapFactory.decodeResource(context.getResources(), DrawableIds.ic_launcher);
    }

}
