/*
 * A read-only view of a plain notification, which NotifyPayload extends with template fields and
 * setters.
 */
package com.qihoo.haosou.service.notify.model.info;

/**
 * Title, text and target url of a plain notification.
 */
public interface NotificationInfo {
	String getTitle();

	String getText();

	String getUrl();
}
