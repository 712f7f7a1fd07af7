/*
 * Subscription item whose only writable field is the subscribed flag, so a screen can toggle that
 * flag locally while the other fields keep the values they were loaded with.
 */
package com.qihoo.gaia.bean;

/**
 * 我的订阅项
 */
public class MySubBean {
	private String id;
	private String name;
	private String img;
	/** 添加人数 */
	private String d_count;
	/** 是否已订阅 */
	private boolean isSub;
	/** 父标签ID */
	private String p_item;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImg() {
		return img;
	}

	public String getD_count() {
		return d_count;
	}

	public boolean getIsSub() {
		return isSub;
	}

	public void setIsSub(boolean isSub) {
		this.isSub = isSub;
	}

	public String getP_item() {
		return p_item;
	}

}
