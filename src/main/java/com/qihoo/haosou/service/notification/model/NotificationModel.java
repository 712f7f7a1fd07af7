/*
 * Renames template 1 bean accessors: fromJson parses, getIcon and setIcon wrap the big icon, and
 * isTransparent reports the simple flag.
 */
package com.qihoo.haosou.service.notification.model;

import android.graphics.Bitmap;

/**
 * Template 1's style ("NotificationBar1"), as Model1Notification reads it.
 */
public class NotificationModel extends com.qihoo.haosou.service.notify.model.NotificationModel {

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
}
