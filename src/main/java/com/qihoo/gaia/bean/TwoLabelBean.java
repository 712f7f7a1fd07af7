/*
 * Second-level label. The id, the name and the added flag have setters, so an item can be built or
 * toggled in code, while img and d_count only keep the values they were received with.
 */
package com.qihoo.gaia.bean;

/**
 * 二级标签
 */
public class TwoLabelBean {
	private String id;
	private String name;
	private String img;
	/** 添加人数 */
	private String d_count;
	/** 是否已添加 */
	private boolean focus;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public String getD_count() {
		return d_count;
	}

	public boolean isFocus() {
		return focus;
	}

	public void setFocus(boolean focus) {
		this.focus = focus;
	}

}
