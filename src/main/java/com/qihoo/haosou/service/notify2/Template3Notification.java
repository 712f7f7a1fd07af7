/*
 * Adds no behaviour: the constructor passes the context and payload to Model3Notification, so
 * changes to how template 3 looks or is posted belong in that parent.
 */
package com.qihoo.haosou.service.notify2;

import android.content.Context;

import com.qihoo.haosou.service.notification.Model3Notification;
import com.qihoo.haosou.service.notify.model.PushNotificationMessage.NotificationBarContent;

/**
 * Template 3 (payload image with logo and text): the Model3Notification built and posted by the constructor.
 */
public class Template3Notification extends Model3Notification {
	public Template3Notification(Context context, NotificationBarContent content) {
		super(context, content);
	}
}
