/*
 * Exposes only parsing and two Template5Bean colours: the text colour is the snippet font colour,
 * and the background is the template background.
 */
package com.qihoo.haosou.service.notification.model;

import com.qihoo.haosou.service.notify.model.Template5Bean;

/**
 * Template 5's style ("NotificationBar5"), as RemoteViewNotification reads it.
 */
public class NotificationModel5 extends Template5Bean {

	public void fromJson(String json) {
		parseJson(json);
	}

	public int getTextColor() {
		return getSnippetFontColor();
	}

	public int getBackgroundColor() {
		return getTemplateBgColor();
	}
}
