/*
 * Push template 6 adds nothing of its own to SimpleNotification. The constructor passes the
 * context and notification-bar content straight up, so all behaviour comes from the superclass.
 */
package com.qihoo.haosou.service.notify2;

import android.content.Context;

import com.qihoo.haosou.service.notification.SimpleNotification;
import com.qihoo.haosou.service.notify.model.PushNotificationMessage.NotificationBarContent;

/**
 * Template 6 (plain text): the SimpleNotification built and posted by the constructor.
 */
public class Template6Notification extends SimpleNotification {
	public Template6Notification(Context context, NotificationBarContent content) {
		super(context, content);
	}
}
