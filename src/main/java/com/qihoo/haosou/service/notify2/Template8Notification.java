/*
 * Push template 8 adds nothing of its own to LotteryNotification. The constructor passes the
 * context and notification-bar content straight up, so all behaviour comes from the superclass.
 */
package com.qihoo.haosou.service.notify2;

import android.content.Context;

import com.qihoo.haosou.service.notification.LotteryNotification;
import com.qihoo.haosou.service.notify.model.PushNotificationMessage.NotificationBarContent;

/**
 * Template 8 (lottery draw): the LotteryNotification built and posted by the constructor.
 */
public class Template8Notification extends LotteryNotification {
	public Template8Notification(Context context, NotificationBarContent content) {
		super(context, content);
	}
}
