package com.qihoo.haosou.service.notify.model;

/**
 * Gson model for the msg part of a notification push. Field names must match the JSON keys.
 */
public class PushNotificationMessage {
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
	 */
	public class NotificationBarContent {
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
