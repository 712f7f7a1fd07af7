/*
 * Builds and shows a custom-layout notification whose snippet reports an outcome taken from the
 * car-model items in the payload JSON. The constructor stores the payload's JSON and calls
 * loadModel, which parses it into a CarModel and then calls the inherited buildContent and show.
 * The applyIntent override builds the base notification around the given PendingIntent and then
 * replaces its content view through buildRemoteViews. buildRemoteViews reads the model parsed
 * earlier, so the model field is the state these steps share.
 */
package com.qihoo.haosou.service.notification;

import android.annotation.TargetApi;
import android.app.Notification;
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

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.haosou.resource.ResourceIds;
import com.qihoo.haosou.service.notify.model.CarModel;
import com.qihoo.haosou.service.notify.model.NotificationContext;

public class CarModelNotification extends NotificationTemplate {
	private RemoteViews remoteViews;
	private CarModel model;
	private String jsonData;

	public CarModelNotification(Context context, NotificationContext.NotifyPayload payload) {
		super(context, payload);
		if (payload != null) {
			jsonData = payload.getJson();
		}
		// Parsing and showing run inside the constructor, so show is called as soon as the object
		// is created; jsonData must be set before this call, and it stays null when payload is
		// null.
		loadModel();
	}

	protected void loadModel() {
		try {
			Gson gson = new Gson();
			model = null;
			try {
				model = gson.fromJson(jsonData,
						new TypeToken<CarModel>() {
						}.getType());
			} catch (JsonSyntaxException e) {
				LogUtil2.logError("Notification", e);
				// Malformed JSON is logged and replaced with an empty CarModel, so buildContent
				// and show are still called.
				model = new CarModel();
			}

			buildContent();
			show();
		} catch (Exception e) {
			e.printStackTrace();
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
		// The notification is built first because buildRemoteViews writes tickerText, icon and
		// contentView straight onto it, overriding what the builder set.
		buildRemoteViews();
	}

	/**
	 * Returns true only if every character passes Character.isDigit, and an empty string gives
	 * true because the loop never runs; for example "123" gives true, and "12a" gives false at its
	 * third character.
	 */
	public boolean isNumeric(String str) {
		boolean res = false;
		for (int i = 0; i < str.length(); i++) {
			System.out.println(str.charAt(i));
			if (!Character.isDigit(str.charAt(i))) {
				return res;
			}
		}
		res = true;
		return res;
	}

	@SuppressWarnings("deprecation")
	private void buildRemoteViews() {
		LogUtil2.log("mModel is" + model);
		String timeTxt = DateFormat.format("kk:mm",
				System.currentTimeMillis()).toString();
		remoteViews = new RemoteViews(context.getPackageName(),
				ResourceIds.LayoutIds.car_model_view);
		remoteViews.setImageViewBitmap(
				ResourceIds.ViewIds.model_yaohao_icon, getDefaultIcon());
		remoteViews.setTextViewText(ResourceIds.ViewIds.model_yaohao_title,
				context.getString(ResourceIds.StringIds.notify_interest_yaohao_title));
		// The snippet starts as the general failure text, and the item loop below may overwrite
		// it; if no item matches, this default stays.
		remoteViews.setTextViewText(ResourceIds.ViewIds.model_yaohao_snippet,
				context.getString(ResourceIds.StringIds.notify_interest_yaohao_failother));
		for (CarModel.CarModelItem item : model.getItems()) {
			// Any item whose text mentions 北京 switches the snippet to the Beijing failure text,
			// but a later state-0 item overwrites it.
			if (!TextUtils.isEmpty(item.getText())
					&& item.getText().contains("北京")) {
				remoteViews
						.setTextViewText(
								ResourceIds.ViewIds.model_yaohao_snippet,
								context.getString(ResourceIds.StringIds.notify_interest_yaohao_failbeijing));
			}
			// The first item with state code 0 decides the final snippet and ends the loop, so
			// items after it are never checked for 北京.
			if (item.getState().getCode() == 0) {
				String text = item.getText();
				// only the part after "|" is checked for digits
				if (text.contains("|")) {
					// Everything after the first "|" is kept: "A|123" becomes "123" and gives the
					// success text, while "A|B|1" becomes "B|1", which is not numeric and gives
					// the "same" text.
					String subStr = text.substring(text.indexOf("|") + 1);
					text = subStr;
				}
				if (isNumeric(text)) {
					remoteViews.setTextViewText(
							ResourceIds.ViewIds.model_yaohao_snippet,
							context.getString(ResourceIds.StringIds.notify_interest_yaohao_success));
				} else {
					remoteViews.setTextViewText(
							ResourceIds.ViewIds.model_yaohao_snippet,
							context.getString(ResourceIds.StringIds.notify_interest_yaohao_same));
				}
				break;
			}
		}
		remoteViews.setTextViewText(ResourceIds.ViewIds.model_yaohao_time,
				timeTxt);
		// When the model is hidden, the three backgrounds are made transparent and the text colors
		// are left as the layout defines them.
		if (!model.isHidden()) {
			remoteViews.setInt(ResourceIds.ViewIds.model_yaohao_icon_layout,
					"setBackgroundColor", model.getIconBackgroundColor());
			remoteViews.setInt(ResourceIds.ViewIds.model_yaohao_icon,
					"setBackgroundColor", model.getIconBackgroundColor());
			remoteViews.setInt(ResourceIds.ViewIds.model_yaohao_content_layout,
					"setBackgroundColor", model.getContentBackgroundColor());
			remoteViews.setTextColor(ResourceIds.ViewIds.model_yaohao_title,
					model.getTitleColor());
			remoteViews.setTextColor(ResourceIds.ViewIds.model_yaohao_snippet,
					model.getSnippetColor());
			remoteViews.setTextColor(ResourceIds.ViewIds.model_yaohao_time,
					model.getTimeColor());
		} else {
			remoteViews.setInt(ResourceIds.ViewIds.model_yaohao_icon_layout,
					"setBackgroundColor", Color.TRANSPARENT);
			remoteViews.setInt(ResourceIds.ViewIds.model_yaohao_icon,
					"setBackgroundColor", Color.TRANSPARENT);
			remoteViews.setInt(ResourceIds.ViewIds.model_yaohao_content_layout,
					"setBackgroundColor", Color.TRANSPARENT);
		}
		notification.tickerText = context.getString(ResourceIds.StringIds.notify_interest_yaohao_title);
		notification.icon = ResourceIds.DrawableIds.notification_small_icon;
		notification.contentView = remoteViews;
	}

	protected Bitmap getDefaultIcon() {
		return BitmapFactory.decodeResource(context.getResources(),
				ResourceIds.DrawableIds.ic_launcher);
	}
}
