/*
 * Posts a plain title-and-text notification from the constructor. Its own buildContent replaces
 * the inherited one and builds the Notification directly, so applyIntent is left empty.
 */
package com.qihoo.haosou.service.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.haosou.msearchpublic.util.NetworkUtil;
import com.qihoo.haosou.msearchpublic.util.ShareUrlUtil;
import com.qihoo.haosou.resource.ResourceIds;
import com.qihoo.haosou.service.intent.IntentFactory;
import com.qihoo.haosou.service.notify.model.NotificationContext;

public class SimpleNotification extends NotificationTemplate {
	
	public SimpleNotification(Context context, NotificationContext.NotifyPayload payload) {
		super(context, payload);
		display();
	}
	
    @Override
    protected void applyIntent(PendingIntent contentIntent) {
	
    }

    protected void display() {
		buildContent();
		show();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void buildContent(){
        Intent intent = IntentFactory.createIntent("notify_push");

        String url = payload.getUrl();
        // Unlike the base class, frompush is added only when a URL is present.
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("src", ShareUrlUtil.getParam(url, "src"));
            intent.putExtra("url", url);
            intent.putExtra("frompush", "1");
            intent.putExtra("intent_from_where", "intent_from_self");
        }
        // The request code is a fixed resource id, not a random one, so repeated simple
        // notifications with equal intents share one PendingIntent, and FLAG_UPDATE_CURRENT gives
        // it the latest extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, ResourceIds.StringIds.notify_app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification =  new  Notification(ResourceIds.DrawableIds.ic_launcher, payload.getContent(), System.currentTimeMillis());
        // 消息到来的时候在状态栏显示的文字。
        // 显示在拉开的状态栏中的【标题】文字。
        notification.setLatestEventInfo(context, payload.getTitle(), payload.getContent(),contentIntent);
        if(isNotifyHours()){
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.defaults |= Notification.DEFAULT_SOUND;

        }
        notification.flags |= Notification.FLAG_SHOW_LIGHTS; // 闪光
        notification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击清除
        // Any Exception or Error from setting the priority is swallowed, so the notification is
        // still built and posted.
        if(NetworkUtil.isJellyBeanOrLater()) {
        	try{
        		notification.priority = Notification.PRIORITY_MAX;
        	}catch(Exception|Error e){
        		
        	}
        }
        // Replaces the content-only ticker given to the constructor, and the icon below replaces
        // the launcher icon.
        notification.tickerText=payload.getTitle()+" "+payload.getContent();
        notification.contentIntent = contentIntent;
        notification.icon = ResourceIds.DrawableIds.notification_small_icon;
    }
}
