/*
 * Renames Template2Bean accessors: fromJson parses, the icon is the big icon, and transparency is
 * the simple flag. The content background maps to the template background, the content colour to
 * the snippet font colour, and the subscript colour to the subscript font colour.
 */
package com.qihoo.haosou.service.notification.model;

import android.graphics.Bitmap;

import com.qihoo.haosou.service.notify.model.Template2Bean;

/**
 * Template 2's style ("NotificationBar2"), as Model2Notification reads it.
 */
public class NotificationModel2 extends Template2Bean {

	public void fromJson(String json) {
		parseJson(json);
	}

	public Bitmap getIcon() {
		return getBigIcon();
	}

	public void setIcon(Bitmap bitmap) {
		setBigIcon(bitmap);
	}

	public boolean isTransparent() {
		return isSimple();
	}

	public int getIconBackgroundColor() {
		return getIconBgColor();
	}

	public int getContentBackgroundColor() {
		return getTemplateBgColor();
	}

	public int getContentColor() {
		return getSnippetFontColor();
	}

	public int getSubscriptColor() {
		return getSubscriptFontColor();
	}
}
