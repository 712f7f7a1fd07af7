/*
 * Renames Template3Bean accessors: fromJson parses, setIcon stores the big icon, and isTransparent
 * reports the simple flag. The colour getters map title, time, snippet and template background. No
 * icon getter is offered, so the stored icon is read through the bean's own accessor.
 */
package com.qihoo.haosou.service.notification.model;

import android.graphics.Bitmap;

import com.qihoo.haosou.service.notify.model.Template3Bean;

/**
 * Template 3's style ("NotificationBar3"), as Model3Notification reads it.
 */
public class NotificationModel3 extends Template3Bean {

	public void fromJson(String json) {
		parseJson(json);
	}

	public void setIcon(Bitmap bitmap) {
		setBigIcon(bitmap);
	}

	public boolean isTransparent() {
		return isSimple();
	}

	public int getTitleColor() {
		return getTitleFontColor();
	}

	public int getTimeColor() {
		return getTimeFontColor();
	}

	public int getSnippetColor() {
		return getSnippetFontColor();
	}

	public int getContentBackgroundColor() {
		return getTemplateBgColor();
	}
}
