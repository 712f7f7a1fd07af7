/*
 * Mutable bean for one card's content: timestamps, titles, a single top item, item, banner and
 * menu lists, and a page number, each reached through a matching getter and setter. The strings
 * start empty, while the top item and every list start null, so callers must check for null before
 * iterating. The setters keep the list reference they are given and the getters return that same
 * reference, so the caller and this object share one list and changes through either are seen by
 * both.
 */
package com.qihoo.gaia.json;

import java.util.ArrayList;

public class CardJsonData {
	private long createtime;
	/**
	 * 当前更新时间
	 */
	private long updatetime;
	/**
	 * card入口列表指向的标题
	 */
	private String card_title = "";
	/**
	 * 下面是具体数据内容模块
	 */
	private CardJsonItem top_data;
	private ArrayList<CardJsonItem> items_data;
	private ArrayList<CardJsonItem> banner_data;
	private String title = "";
	private String title_url = "";
	/**
	 * Zero until setPage is called.
	 */
	private int page;

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public long getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}

	public String getCard_title() {
		return card_title;
	}

	public void setCard_title(String card_title) {
		this.card_title = card_title;
	}

	public CardJsonItem getTop_data() {
		return top_data;
	}

	public void setTop_data(CardJsonItem top_data) {
		this.top_data = top_data;
	}

	public ArrayList<CardJsonItem> getItems_data() {
		return items_data;
	}

	public void setItems_data(ArrayList<CardJsonItem> items_data) {
		this.items_data = items_data;
	}

	public ArrayList<CardJsonItem> getBanner_data() {
		return banner_data;
	}

	public void setBanner_data(ArrayList<CardJsonItem> banner_data) {
		this.banner_data = banner_data;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public String getTitle_url() {
		return title_url;
	}

	public void setTitle_url(String title_url) {
		this.title_url = title_url;
	}

	/**
	 * menu类型的卡片列表
	 */
	private ArrayList<CardMenuDataJson> menu_data;

	/**
	 * Like the other lists, this is null until setMenu_data is called.
	 */
	public ArrayList<CardMenuDataJson> getMenu_data() {
		return menu_data;
	}

	public void setMenu_data(ArrayList<CardMenuDataJson> menu_data) {
		this.menu_data = menu_data;
	}

}
