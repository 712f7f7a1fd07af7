/*
 * Renames Template1Bean accessors for the builders: setJson parses, the icon bitmap is the big
 * icon, and each colour getter reads the matching bean colour. The content background is the
 * template background.
 */
package com.qihoo.haosou.service.notify.model;

import android.graphics.Bitmap;

/**
 * Template 1's style under the names the notification builders read.
 */
public class NotificationModel extends Template1Bean {

	public void setJson(String json) {
		parseJson(json);
	}

	public Bitmap getIconBitmap() {
		return getBigIcon();
	}

	public void setIconBitmap(Bitmap bitmap) {
		setBigIcon(bitmap);
	}

	public int getIconBackgroundColor() {
		return getIconBgColor();
	}

	public int getContentBackgroundColor() {
		return getTemplateBgColor();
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
}
