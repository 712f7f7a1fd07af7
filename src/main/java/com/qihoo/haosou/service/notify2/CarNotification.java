/*
 * Parses the push's extra JSON into a CarModel when constructed, then builds and shows a
 * notification whose custom RemoteViews layout takes one of several fixed snippet strings chosen
 * from the model's items. The constructor stores the extra in jsonData and calls init, which
 * parses it into carModel and then calls prepareNotification and showNotification.
 * buildNotification creates the base notification and only then calls updateViews, which replaces
 * its content view, so updateViews needs both notification and carModel already set.
 */
package com.qihoo.haosou.service.notify2;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.haosou.res.R;
import com.qihoo.haosou.service.notify.model.PushNotificationMessage.NotificationBarContent;
import com.qihoo.haosou.service.notify.model.CarModel;
import com.qihoo.haosou.service.notify.model.CarModel.CarModelItem;

public class CarNotification extends BaseNotification{

	private RemoteViews remoteViews;
	private String jsonData;
	private CarModel carModel;
	/**
	 * jsonData must be assigned before init runs, because init parses it; when content is null,
	 * jsonData stays null.
	 */
	public CarNotification(Context context,	NotificationBarContent content) {
		super(context, content);
		if (content != null) {
			jsonData = content.getExtra();
		}
		init();
	}
	protected void init() {
		try {
			Gson gson = new Gson();
			carModel = null;
			try {
				// A syntax error falls back to an empty CarModel, so the view is still built with
				// the model's defaults instead of aborting.
				carModel = gson.fromJson(jsonData, new TypeToken<CarModel>() {}.getType());
			} catch (JsonSyntaxException e) {
				LogUtil2.logError("Notification", e);
				carModel = new CarModel();
			}
			prepareNotification();
			showNotification();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void buildNotification(PendingIntent pd) {
		
		// Title and snippet come from the push content, but updateViews then replaces contentView,
		// so the custom layout is what the shade displays.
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

	/**
	 * Returns true only if every character is a digit, so an empty string also gives true; for
	 * example "123" gives true and "12a" stops at 'a' and gives false.
	 */
	public boolean isDigits(String str){  
        boolean ret = true;  
        for(int i=0;i<str.length();i++){  
        	System.out.println(str.charAt(i));
            if(!Character.isDigit(str.charAt(i))){
                ret = false;  
                break;  
            }  
        }  
        return ret;  
    }
	
	private void updateViews() {
		LogUtil2.logInfo("mModel is" + carModel);
		CharSequence t = DateFormat.format("kk:mm", System.currentTimeMillis());
		String time = t.toString();
		remoteViews = new RemoteViews(context.getPackageName(), R.layout.car_model_view);
		remoteViews.setImageViewBitmap(R.id.model_yaohao_icon, loadIcon());
		remoteViews.setTextViewText(R.id.model_yaohao_title, context.getString(R.string.notify_interest_yaohao_title));
		remoteViews.setTextViewText(R.id.model_yaohao_snippet, context.getString(R.string.notify_interest_yaohao_failother));
		 // The snippet starts as the failother text. An item whose text contains "北京" switches it
		 // to failbeijing, and the first item with state code 0 sets the final text and ends the
		 // loop, so later items are never examined.
		 for (CarModelItem item: carModel.getItems()) {
			if (!TextUtils.isEmpty(item.getText()) && item.getText().contains("北京")) {
				remoteViews.setTextViewText(R.id.model_yaohao_snippet, context.getString(R.string.notify_interest_yaohao_failbeijing));
			}
			if (item.getState().getCode() == 0) {
				String title = item.getText();
				// Only the part after the first "|" is tested: "A|12345" becomes "12345", which is
				// all digits and gives the success text, while "A|abc" gives the same text.
				if (title.contains("|")) {
					title = title.substring(title.indexOf("|") + 1);
				}
				if (isDigits(title)) {
					remoteViews.setTextViewText(R.id.model_yaohao_snippet, context.getString(R.string.notify_interest_yaohao_success));
				} else {
					remoteViews.setTextViewText(R.id.model_yaohao_snippet, context.getString(R.string.notify_interest_yaohao_same));
					
				}
				break;
			} 
		}
		// The time shown is when the view is built, formatted as 24-hour hours and minutes, for
		// example "09:05".
		remoteViews.setTextViewText(R.id.model_yaohao_time, time);
		// The model's colours are applied unless it is hidden; a hidden model clears all three
		// backgrounds.
		if (!carModel.isHidden()) {
			remoteViews.setInt(R.id.model_yaohao_icon_layout, "setBackgroundColor", carModel.getIconBgColor());
			remoteViews.setInt(R.id.model_yaohao_icon, "setBackgroundColor", carModel.getIconBgColor());
			remoteViews.setInt(R.id.model_yaohao_content_layout, "setBackgroundColor", carModel.getTemplateBgColor());
			remoteViews.setTextColor(R.id.model_yaohao_title, carModel.getTitleFontColor());
			remoteViews.setTextColor(R.id.model_yaohao_snippet, carModel.getSnippetFontColor());
			remoteViews.setTextColor(R.id.model_yaohao_time, carModel.getTimeFontColor());
		} else {
			remoteViews.setInt(R.id.model_yaohao_icon_layout, "setBackgroundColor", Color.TRANSPARENT);
			remoteViews.setInt(R.id.model_yaohao_icon, "setBackgroundColor", Color.TRANSPARENT);
			remoteViews.setInt(R.id.model_yaohao_content_layout, "setBackgroundColor", Color.TRANSPARENT);
		}
		
		// The ticker is always the fixed title string, not the push's own title or snippet.
		notification.tickerText = context.getString(R.string.notify_interest_yaohao_title);
		notification.icon = R.drawable.notification_small_icon;
		notification.contentView = remoteViews;
	}


	protected Bitmap loadIcon() {
		return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
	}

}
