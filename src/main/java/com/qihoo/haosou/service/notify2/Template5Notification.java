/*
 * Push template 5 adds nothing of its own to RemoteViewNotification. The constructor passes the
 * context and notification-bar content straight up, so all behaviour comes from the superclass.
 */
package com.qihoo.haosou.service.notify2;

import android.content.Context;

import com.qihoo.haosou.service.notification.RemoteViewNotification;
import com.qihoo.haosou.service.notify.model.PushNotificationMessage.NotificationBarContent;

/**
 * Template 5 (big image): the RemoteViewNotification built and posted by the constructor.
 */
public class Template5Notification extends RemoteViewNotification {
	public Template5Notification(Context context, NotificationBarContent content) {
		super(context, content);
	}
}
