/*
 * Renames Template4Bean accessors. The title background colour is the bean's template background
 * colour, while the snippet and subscript colours map to their font colours. The icon getter and
 * setter share the big icon.
 */
package com.qihoo.haosou.service.notification.model;

import android.graphics.Bitmap;

import com.qihoo.haosou.service.notify.model.Template4Bean;

/**
 * Template 4's style ("NotificationBar4"), as Model4Notification reads it.
 */
public class NotificationModel4 extends Template4Bean {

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

	public int getSnippetColor() {
		return getSnippetFontColor();
	}

	public int getSubscriptColor() {
		return getSubscriptFontColor();
	}

	public int getTitleBackgroundColor() {
		return getTemplateBgColor();
	}
}
