/*
 * Adds no behaviour: the constructor passes the context and payload to Model2Notification, so
 * changes to how template 2 looks or is posted belong in that parent.
 */
package com.qihoo.haosou.service.notify2;

import android.content.Context;

import com.qihoo.haosou.service.notification.Model2Notification;
import com.qihoo.haosou.service.notify.model.PushNotificationMessage.NotificationBarContent;

/**
 * Template 2 (icon, content, subscript): the Model2Notification built and posted by the constructor.
 */
public class Template2Notification extends Model2Notification {
	public Template2Notification(Context context, NotificationBarContent content) {
		super(context, content);
	}
}
