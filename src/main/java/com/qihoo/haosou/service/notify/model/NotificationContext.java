/*
 * Adds getPayload over the inherited getContent, typed as NotifyPayload. NotifyPayload is what
 * templates read: the title, text and url of NotificationInfo plus the template id, content, image
 * url and raw JSON, with setters for the id, title and url.
 */
package com.qihoo.haosou.service.notify.model;

import com.qihoo.haosou.service.notify.model.info.NotificationInfo;

/**
 * The msg part of a notification push under the name PushNotificationManager uses; the payload is
 * the "NotificationBarContent" object.
 */
public class NotificationContext extends PushNotificationMessage {

	public NotifyPayload getPayload() {
		return getContent();
	}

	/**
	 * What a notification template reads from the payload.
	 */
	public interface NotifyPayload extends NotificationInfo {
		int getTemplateId();

		void setTemplateId(int templateId);

		void setTitle(String title);

		void setUrl(String url);

		String getContent();

		String getImageUrl();

		String getJson();
	}
}
