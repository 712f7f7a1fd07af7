/*
 * Adds no behaviour: the constructor passes the context and payload to ViolationNotification, so
 * changes to how template 11 looks or is posted belong in that parent.
 */
package com.qihoo.haosou.service.notify2;

import android.content.Context;

import com.qihoo.haosou.service.notification.ViolationNotification;
import com.qihoo.haosou.service.notify.model.PushNotificationMessage.NotificationBarContent;

/**
 * Template 11 (traffic violation): the ViolationNotification built and posted by the constructor.
 */
public class Template11Notification extends ViolationNotification {
	public Template11Notification(Context context, NotificationBarContent content) {
		super(context, content);
	}
}
