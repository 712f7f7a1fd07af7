/*
 * Adds no behaviour: the constructor passes the context and payload to Model1Notification, so
 * changes to how template 1 looks or is posted belong in that parent.
 */
package com.qihoo.haosou.service.notify2;

import android.content.Context;

import com.qihoo.haosou.service.notification.Model1Notification;
import com.qihoo.haosou.service.notify.model.PushNotificationMessage.NotificationBarContent;

/**
 * Template 1 (icon, title, time, snippet): the Model1Notification built and posted by the constructor.
 */
public class Template1Notification extends Model1Notification {
	public Template1Notification(Context context, NotificationBarContent content) {
		super(context, content);
	}
}
