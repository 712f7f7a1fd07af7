/*
 * Base for push notifications: it holds the context, payload and system notification service, and
 * builds the activity intent used when the notification is tapped. Creating the Notification
 * object is left to subclasses through applyIntent. buildContent calls applyIntent first, so a
 * subclass must assign notification there before the alert defaults and flags are added. show
 * posts under the single NOTIFY_ID, so each call replaces any notification already posted with
 * that id.
 */
package com.qihoo.haosou.service.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.toolbox.ImageLoader;
import com.qihoo.haosou._public.http.HttpManager;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.haosou.msearchpublic.util.ShareUrlUtil;
import com.qihoo.haosou.service.intent.IntentFactory;
import com.qihoo.haosou.service.notify.model.NotificationContext;

import java.util.Calendar;
import java.util.Random;

public abstract class NotificationTemplate {
    public static int NOTIFY_ID = 5588;
    protected NotificationContext.NotifyPayload payload;
	protected Context context;
	protected ImageLoader imageLoader4;
	protected NotificationManager notificationManager2;
	protected Notification notification;


	public NotificationTemplate(Context context, NotificationContext.NotifyPayload payload) {
		this.context = context;
		this.payload = payload;
		imageLoader4 = HttpManager.getInstance().getImageLoaderWithoutSd();
		notificationManager2 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	protected void buildContent(){
		Intent intent = IntentFactory.createIntent("notify_push");

        String url = payload.getUrl();
        intent.putExtra("frompush", "1");
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("src", ShareUrlUtil.getParam(url, "src"));
            intent.putExtra("url", url);
            intent.putExtra("intent_from_where", "intent_from_self");
        }
		// A random code from 1 to 1000 lets successive pushes usually get separate PendingIntents;
		// with FLAG_UPDATE_CURRENT, a matching one has its extras replaced by these.
		int reqCode = new Random().nextInt(1000) + 1;
		PendingIntent contentIntent = PendingIntent.getActivity(context, reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		applyIntent(contentIntent);
		// Lights, vibration and sound are added only inside the daytime window; outside it the
		// notification still posts, silently.
		if(isNotifyHours()){
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.defaults |= Notification.DEFAULT_SOUND;

		}
		notification.flags |= Notification.FLAG_SHOW_LIGHTS; // 闪光
		notification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击清除
		notification.contentIntent = contentIntent;
	}

	/**
	 * Compares minutes since midnight against 480 to 1320 inclusive: 22:00 gives 1320 and alerts,
	 * while 22:01 (1321) and 7:59 (479) do not.
	 */
	protected boolean isNotifyHours(){
		Calendar mCalendar = Calendar.getInstance();
		int hour = mCalendar.get(Calendar.HOUR_OF_DAY); //获取当前的小时数
		int minute = mCalendar.get(Calendar.MINUTE); //获取当前的分钟数

		int sum = hour * 60 + minute;
		if(sum >= 8 * 60 && sum <= 22 * 60){

			LogUtil2.info("notifybar push message between 8:00 and 22:00");
			return true;
		} else {
			LogUtil2.info("notifybar push message out of 8:00 and 22:00");
			return false;
		}
	}

	protected abstract void applyIntent(PendingIntent contentIntent);

	public void show(){
		notificationManager2.notify(NOTIFY_ID, notification);
	}

}
