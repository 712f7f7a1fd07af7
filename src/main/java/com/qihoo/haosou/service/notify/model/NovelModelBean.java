/*
 * NovelContent adds nothing to NotificationBarContent beyond being its own type. content is null
 * when the JSON has no content key.
 */
package com.qihoo.haosou.service.notify.model;

/**
 * Gson model for the msg part of a reader push: {"content": {...}}, the content holding the same
 * keys as a notification bar payload (title, snippet, link).
 */
public class NovelModelBean {
	private NovelContent content;

	public NovelContent getContent() {
		return content;
	}

	public static class NovelContent extends PushNotificationMessage.NotificationBarContent {
	}
}
