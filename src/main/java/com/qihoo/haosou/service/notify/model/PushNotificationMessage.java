package com.qihoo.haosou.service.notify.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the msg part of a notification push. Field names must match the JSON keys.
 */
public class PushNotificationMessage {
	@SerializedName("NotificationBarContent")
	private NotificationBarContent content;
		
	public NotificationBarContent getContent() {
		return content;
	}

	@Override
    public String toString() {
        return "PushNotificationMessage [NotificationBarContent="
                + content + "]";
    }
	
	/**
	 * templateId picks the renderer in NotifyManager.showNotification: 1 to 11, other values are
	 * ignored. The setters exist so NotifyManager can force template 1 and blank link or picture.
	 * The NotifyPayload names read the same fields: url is link, content and text are snippet,
	 * imageUrl is picUrl and json is extra.
	 */
	public static class NotificationBarContent implements NotificationContext.NotifyPayload {
		private int templateId;
		private String title;
		private String picUrl;
		private String snippet;
		private String link;
		private String extra;
		
		public int getTemplateId() {
			return templateId;
		}
		
		public void setTemplateId(int templateId){
			this.templateId = templateId;
		}
		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
		public String getPicUrl() {
			return picUrl;
		}

		public void setPicUrl(String picurl) {
			this.picUrl = picurl;
		}

		public String getSnippet() {
			return snippet;
		}
		public String getLink() {
			return link;
		}
		public void setLink(String link) {
			this.link = link;
		}

		public String getExtra() {
			return extra;
		}

		public String getUrl() {
			return link;
		}

		public void setUrl(String url) {
			link = url;
		}

		public String getContent() {
			return snippet;
		}

		public String getText() {
			return snippet;
		}

		public String getImageUrl() {
			return picUrl;
		}

		public String getJson() {
			return extra;
		}

		/**
		 * Leaves out extra.
		 */
		@Override
		public String toString() {
			return "NotificationBarContent [templateid="
					+ templateId + ", title=" + title + ", picUrl=" + picUrl
					+ ", snippet=" + snippet + ", link=" + link + "]";
		}
		
	}
}
