/*
 * Push template 7 adds nothing of its own to ExpressNotification. The constructor passes the
 * context and notification-bar content straight up, so all behaviour comes from the superclass.
 */
package com.qihoo.haosou.service.notify2;

import android.content.Context;

import com.qihoo.haosou.service.notification.ExpressNotification;
import com.qihoo.haosou.service.notify.model.PushNotificationMessage.NotificationBarContent;

/**
 * Template 7 (express delivery): the ExpressNotification built and posted by the constructor.
 */
public class Template7Notification extends ExpressNotification {
	public Template7Notification(Context context, NotificationBarContent content) {
		super(context, content);
	}
}
