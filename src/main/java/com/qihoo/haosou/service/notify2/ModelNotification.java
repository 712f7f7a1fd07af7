/*
 * Reads colour and icon settings from an asset template, optionally loads a remote icon, and shows
 * the push through a custom RemoteViews layout. init picks the path: with an icon URL,
 * prepareNotification and showNotification run only from the image callback once loading finishes;
 * without one they run at once with the launcher icon. buildNotification creates the base
 * notification and then updateViews fills the content view from notifyModel and content, so
 * notifyModel and its icon must be set before the notification is prepared.
 */
package com.qihoo.haosou.service.notify2;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import com.qihoo.haosou.core.floatwindow.DensityUtils;
import com.qihoo.haosou.msearchpublic.util.AssetFileReader;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.haosou.res.R;
import com.qihoo.haosou.service.notification.image.BitmapCallback;
import com.qihoo.haosou.service.notification.image.ImageResponseListener;
import com.qihoo.haosou.service.notify.model.PushNotificationMessage.NotificationBarContent;
import com.qihoo.haosou.service.notify.model.Template1Bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a push as a custom RemoteViews notification. Its colours and icon come from the
 * "NotificationBar1" object in the "test.json" asset; when that is missing, the template's
 * own defaults are used.
 */
public class ModelNotification extends BaseNotification{

	private RemoteViews remoteViews;
	private Template1Bean notifyModel;

	public ModelNotification(Context context, NotificationBarContent content) {
		super(context, content);
		init();
	}
	
	protected void init() {
		// A fresh bean is created first, so its defaults remain when the asset is empty,
		// unreadable or lacks the expected object.
		notifyModel = new Template1Bean();
		AssetFileReader reader = new AssetFileReader(context);
		String modelFile = "test.json";
		String data = reader.read(modelFile);
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject jsonAll = new JSONObject(data);
				// getJSONObject throws JSONException when the key is missing; that is caught below
				// and only logged.
				JSONObject json = jsonAll.getJSONObject("NotificationBar1");
				if (json != null) {
					notifyModel.parseJson(json.toString());
				}
			} catch (JSONException e) {
				LogUtil2.logException(e);
			}
		}
		if (!TextUtils.isEmpty(notifyModel.getIconUrl())) {
			BitmapCallback callback = new BitmapCallback() {
				
				@Override
				public void onBitmapLoaded(Bitmap bitmap) {
					// When the callback receives a null bitmap, the launcher icon is used instead,
					// so the notification is still shown.
					if (bitmap != null) {
						notifyModel.setBigIcon(bitmap);
					} else {
						notifyModel.setBigIcon(loadIcon());
					}
					// Preparing and showing happen inside the callback so the notification is
					// built only once the icon is known.
					prepareNotification();
					showNotification();
				}
			};
			String iconUrl = notifyModel.getIconUrl();
			imageLoader.get(iconUrl, new ImageResponseListener(callback), 0, 0);
		}else {
			notifyModel.setBigIcon(loadIcon());
			prepareNotification();
			showNotification();
		}
		
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void buildNotification(final PendingIntent pd) {
		
		notification = new android.support.v4.app.NotificationCompat.Builder(context)
		.setContentTitle(content.getTitle())
		.setContentText(content.getSnippet())
		.setWhen(System.currentTimeMillis())
		.setContentIntent(pd)
		.setPriority(Notification.PRIORITY_MAX)
		.setAutoCancel(true)
		.build();
		
		updateViews();
		
	}

	private void updateViews() {
		LogUtil2.logInfo("mModel is" + notifyModel);
		CharSequence t = DateFormat.format("kk:mm", System.currentTimeMillis());
		String time = t.toString();
		remoteViews = new RemoteViews(context.getPackageName(), R.layout.model1_view);
		// Falls back to the launcher icon when no big icon was set.
		if (notifyModel.getBigIcon() != null) {
			remoteViews.setImageViewBitmap(R.id.model1_icon, notifyModel.getBigIcon());
		} else {
			remoteViews.setImageViewBitmap(R.id.model1_icon, loadIcon());
		}
		remoteViews.setInt(R.id.model1_icon_layout, "setBackgroundColor", notifyModel.getIconBgColor());
		remoteViews.setInt(R.id.model1_icon, "setBackgroundColor", notifyModel.getIconBgColor());
		remoteViews.setTextViewText(R.id.model1_title, content.getTitle());
		remoteViews.setTextColor(R.id.model1_title, notifyModel.getTitleFontColor());
		remoteViews.setTextViewText(R.id.model1_time, time);
		remoteViews.setTextColor(R.id.model1_time, notifyModel.getTimeFontColor());
		// The snippet passes through DensityUtils.formatText before display, while the title is
		// shown unchanged.
		remoteViews.setTextViewText(R.id.model1_snippet, DensityUtils.formatText(content.getSnippet()));
		remoteViews.setTextColor(R.id.model1_snippet, notifyModel.getSnippetFontColor());
		remoteViews.setInt(R.id.model1_content_layout, "setBackgroundColor", notifyModel.getTemplateBgColor());
		LogUtil2.logInfo("mModel's color" + notifyModel.getTemplateBgColor());
		// The ticker joins title and snippet with one space, for example "Sale ends today".
		notification.tickerText = content.getTitle() + " " + content.getSnippet();
		notification.icon = R.drawable.notification_small_icon;
		notification.contentView = remoteViews;
	}


	protected Bitmap loadIcon() {
		return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
	}

}
