/*
 * Wraps a NovelContent in the notification package's BaseNotification. show posts through the
 * inherited post, and nothing is built here beyond what the parent constructor does.
 */
package com.qihoo.haosou.service.notify2;

import android.content.Context;

import com.qihoo.haosou.service.notification.BaseNotification;
import com.qihoo.haosou.service.notify.model.NovelModelBean.NovelContent;

/**
 * A reader push shown as a plain notification: title, text, and a tap that opens the url.
 */
public class NovelNotification extends BaseNotification {
	public NovelNotification(Context context, NovelContent content) {
		super(context, content);
	}

	public void show() {
		post();
	}
}
