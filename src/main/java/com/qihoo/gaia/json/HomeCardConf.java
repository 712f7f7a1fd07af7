/*
 * Holds home-screen configuration: a visibility string, a bottom-bar entry with an id and an
 * online flag, and a banner description with image, click, share-success, count and time URLs. The
 * outer class only stores references to the two nested objects, which start null, while the string
 * starts empty. BannerCardData has no setters for its image, id, click URL or online flag, so
 * those four values can only be filled by code that writes the fields directly.
 */
package com.qihoo.gaia.json;

public class HomeCardConf {
	
	private String card_fanbu_isshow = "";
	
	private TabAroundRed tab_around_red;// 底部栏周边红包
	
	private BannerCardData banner;
	
	
	public String getCard_fanbu_isshow() {
		return card_fanbu_isshow;
	}

	public void setCard_fanbu_isshow(String card_fanbu_isshow) {
		this.card_fanbu_isshow = card_fanbu_isshow;
	}
	public TabAroundRed getTab_around_red() {
		return tab_around_red;
	}

	public void setTab_around_red(TabAroundRed tab_around_red) {
		this.tab_around_red = tab_around_red;
	}

	public BannerCardData getBanner() {
		return banner;
	}

	public void setBanner(BannerCardData banner) {
		this.banner = banner;
	}

	/**
	 * 搜索首页的Banner图,虽然不是卡片这里统一增加
	 */
	public static class BannerCardData {
		private String image;// 图片URL
		
		private int id;
		
		private String url;//点击地址
		
		private int is_online;
		
		private String shareSuccessUrl;
		
		private String countUrl;
		private String getTimeUrl;
		/**
		 * Reads the image field; the getter name and field name differ, so search by field when
		 * renaming either.
		 */
		public String getImageUrl() {
			return image;
		}
		public String getUrl(){
			return url;
		}
		public int getId() {
			return id;
		}
		/**
		 * Returns the stored int as it is, not a boolean, so callers compare the number
		 * themselves.
		 */
		public int isOnline() {
			return is_online;
		}
		public String getShareSuccessUrl() {
			return shareSuccessUrl;
		}
		public void setShareSuccessUrl(String shareSuccessUrl) {
			this.shareSuccessUrl = shareSuccessUrl;
		}
		public String getCountUrl() {
			return countUrl;
		}
		public void setCountUrl(String countUrl) {
			this.countUrl = countUrl;
		}
		public String getGetTimeUrl() {
			return getTimeUrl;
		}
		public void setGetTimeUrl(String getTimeUrl) {
			this.getTimeUrl = getTimeUrl;
		}
	}
	/**
	 * Only an id and an online flag, both zero until set.
	 */
	public static class TabAroundRed {
		private int id;

		private int is_online;// 是否在线

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getIs_online() {
			return is_online;
		}

		public void setIs_online(int is_online) {
			this.is_online = is_online;
		}

	}
}
