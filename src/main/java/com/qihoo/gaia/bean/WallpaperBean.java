/*
 * Wallpaper list whose current index is kept as a string, not a number. Each nested WallpaperItem
 * pairs a title with an image url and has no setters.
 */
package com.qihoo.gaia.bean;

import java.util.List;

/**
 * 壁纸列表：当前索引和壁纸项
 */
public class WallpaperBean {
	private String index;
	private List<WallpaperItem> list;

	public String getIndex() {
		return index;
	}

	public List<WallpaperItem> getList() {
		return list;
	}

	public static class WallpaperItem {
		private String title;
		private String url;

		public String getTitle() {
			return title;
		}

		public String getUrl() {
			return url;
		}
	}

}
