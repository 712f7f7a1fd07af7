/*
 * Data holder for a favorites list response: an errno code plus a list of items, each with title,
 * image, summary, icon, query and url text.
 */
package com.qihoo.gaia.json;

import java.util.ArrayList;

public class FavoriteListJson {

	public int errno;
	public ArrayList<FavoriteItem> items;
	
	
	public class FavoriteItem{
		public String title;
		public String img;
		public String summary;
		public String icon;
		public String query;
		public String url;
	}
	
}
