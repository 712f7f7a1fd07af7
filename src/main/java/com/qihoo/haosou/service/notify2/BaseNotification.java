/*
 * Maps the parent template's hooks onto this package's names. The parent hands its content intent
 * to applyIntent, which forwards it to the subclass's buildNotification.
 */
package com.qihoo.haosou.service.notify2;

import android.app.PendingIntent;
import android.content.Context;

import com.android.volley.toolbox.ImageLoader;
import com.qihoo.haosou.service.notification.NotificationTemplate;
import com.qihoo.haosou.service.notify.model.PushNotificationMessage.NotificationBarContent;

/**
 * NotificationTemplate under this package's names: the payload is content, prepareNotification
 * builds (through buildNotification) and showNotification posts.
 */
public abstract class BaseNotification extends NotificationTemplate {
	protected NotificationBarContent content;
	protected ImageLoader imageLoader;

	public BaseNotification(Context context, NotificationBarContent content) {
		super(context, content);
		this.content = content;
		// Both fields are assigned only after the parent constructor returns, so anything the
		// parent constructor calls still sees them unset.
		this.imageLoader = imageLoader4;
	}

	protected void prepareNotification() {
		buildContent();
	}

	protected void showNotification() {
		show();
	}

	protected abstract void buildNotification(PendingIntent pendingIntent);

	@Override
	protected void applyIntent(PendingIntent contentIntent) {
		buildNotification(contentIntent);
	}
}
