/*
 * Shows a custom-layout notification for a push payload, styled by the NotificationBar1 entry of a
 * bundled JSON asset. The constructor calls loadModel, which fills a NotificationModel from the
 * asset. loadModel then calls the inherited buildContent and show, either directly or from an
 * image-load callback once the icon is fetched. The applyIntent override builds the base
 * notification and then swaps in the RemoteViews made by buildRemoteViews, which join the
 * payload's title and text with the model's colors and icon bitmap.
 */
package com.qihoo.haosou.service.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import com.qihoo.haosou.core.util.DensityUtil;
import com.qihoo.haosou.msearchpublic.util.AssetFileReader;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.haosou.resource.ResourceIds;
import com.qihoo.haosou.service.notification.image.BitmapCallback;
import com.qihoo.haosou.service.notification.image.ImageResponseListener;
import com.qihoo.haosou.service.notify.model.NotificationContext;
import com.qihoo.haosou.service.notify.model.NotificationModel;

import org.json.JSONException;
import org.json.JSONObject;

public class Model1Notification2 extends NotificationTemplate {
	private NotificationModel model;
	private RemoteViews remoteViews;

	public Model1Notification2(Context context, NotificationContext.NotifyPayload payload) {
		super(context, payload);
		loadModel();
	}

	// Reads the style from the "test.json" asset; if it names an icon URL,
	// the notification is shown only after the icon has been loaded.
	protected void loadModel() {
		// If the asset is empty, cannot be parsed, or lacks NotificationBar1, the model keeps its
		// own defaults because none of those paths call setJson.
		model = new NotificationModel();
		AssetFileReader af = new AssetFileReader(context);
		String file = af.readAsString("test.json");
		if (!TextUtils.isEmpty(file)) {
			try {
				JSONObject json = new JSONObject(file);
				// getJSONObject throws JSONException when the key is absent, and the catch below
				// logs it.
				JSONObject s = json.getJSONObject("NotificationBar1");
				if (s != null) {
					model.setJson(json.getJSONObject("NotificationBar1")
							.toString());
				}
			} catch (JSONException e) {
				LogUtil2.log(e);
			}
		}
		if (!TextUtils.isEmpty(model.getIconUrl())) {
			BitmapCallback call = new BitmapCallback() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap) {
					// A failed load delivers a null bitmap and falls back to the launcher icon, so
					// the notification is still shown.
					if (bitmap != null) {
						model.setIconBitmap(bitmap);
					} else {
						model.setIconBitmap(getDefaultIcon());
					}
					buildContent();
					show();
				}
			};
			String imageUrl = model.getIconUrl();
			ImageResponseListener listener = new ImageResponseListener(call);
			// The listener wraps the callback, and width and height are passed as 0; buildContent
			// and show run only when the callback fires.
			imageLoader4.get(imageUrl, listener, 0, 0);
		} else {
			// Without an icon URL, the default icon is set and the notification is shown at once,
			// without waiting on a load.
			model.setIconBitmap(getDefaultIcon());
			buildContent();
			show();
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void applyIntent(PendingIntent intent) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context).setContentTitle(payload.getTitle())
				.setContentText(payload.getText())
				.setWhen(System.currentTimeMillis()).setContentIntent(intent)
				.setPriority(Notification.PRIORITY_MAX).setAutoCancel(true);
		notification = builder.build();
		buildRemoteViews();
	}

	@SuppressWarnings("deprecation")
	private void buildRemoteViews() {
		LogUtil2.log("mModel is" + model);
		String timeTxt = DateFormat.format("kk:mm",
				System.currentTimeMillis()).toString();
		remoteViews = new RemoteViews(context.getPackageName(),
				ResourceIds.LayoutIds.model1_view);
		// Falls back to the launcher icon whenever the model holds no bitmap.
		if (model.getIconBitmap() != null) {
			remoteViews.setImageViewBitmap(ResourceIds.ViewIds.model1_icon,
					model.getIconBitmap());
		} else {
			remoteViews.setImageViewBitmap(ResourceIds.ViewIds.model1_icon,getDefaultIcon());
		}
		remoteViews.setInt(ResourceIds.ViewIds.model1_icon_layout,
				"setBackgroundColor", model.getIconBackgroundColor());
		remoteViews.setInt(ResourceIds.ViewIds.model1_icon, "setBackgroundColor",
				model.getIconBackgroundColor());
		remoteViews.setTextViewText(ResourceIds.ViewIds.model1_title,
				payload.getTitle());
		remoteViews.setTextColor(ResourceIds.ViewIds.model1_title,
				model.getTitleColor());
		// timeTxt is the clock time when the views are built, as hours and minutes, and not the
		// time the push arrived.
		remoteViews.setTextViewText(ResourceIds.ViewIds.model1_time, timeTxt);
		remoteViews.setTextColor(ResourceIds.ViewIds.model1_time,
				model.getTimeColor());
		remoteViews.setTextViewText(ResourceIds.ViewIds.model1_snippet,DensityUtil.formatText(payload.getText()));
		remoteViews.setTextColor(ResourceIds.ViewIds.model1_snippet,
				model.getSnippetColor());
		remoteViews.setInt(ResourceIds.ViewIds.model1_content_layout,
				"setBackgroundColor", model.getContentBackgroundColor());
		LogUtil2.log("mModel's color" + model.getContentBackgroundColor());
		// The ticker joins title and text with one space; for example "News" and "Rain today" give
		// "News Rain today".
		notification.tickerText = payload.getTitle() + " " + payload.getText();
		notification.icon = ResourceIds.DrawableIds.notification_small_icon;
		notification.contentView = remoteViews;
	}

	protected Bitmap getDefaultIcon() {
		return BitmapFactory.decodeResource(context.getResources(),
				ResourceIds.DrawableIds.ic_launcher);
	}
}
