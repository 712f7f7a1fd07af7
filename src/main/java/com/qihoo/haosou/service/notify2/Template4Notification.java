/*
 * Push template 4 adds nothing of its own to Model4Notification. The constructor passes the
 * context and notification-bar content straight up, so all behaviour comes from the superclass.
 */
package com.qihoo.haosou.service.notify2;

import android.content.Context;

import com.qihoo.haosou.service.notification.Model4Notification;
import com.qihoo.haosou.service.notify.model.PushNotificationMessage.NotificationBarContent;

/**
 * Template 4 (image with corner icon): the Model4Notification built and posted by the constructor.
 */
public class Template4Notification extends Model4Notification {
	public Template4Notification(Context context, NotificationBarContent content) {
		super(context, content);
	}
}
