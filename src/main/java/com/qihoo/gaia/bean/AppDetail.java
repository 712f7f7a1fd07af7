/*
 * Read-only holder of an app's detail fields. There are no setters and no constructor, so
 * something outside this class must fill the private fields before the getters return anything but
 * null.
 */
package com.qihoo.gaia.bean;

/**
 * 应用详情（详情接口返回的 data 对象）
 */
public class AppDetail {
	/** 截图地址，以逗号分隔 */
	private String soft_snap_url;
	private String version_name;
	private String update_time;
	private String soft_corp_name;
	private String soft_brief;

	public String getSoft_snap_url() {
		return soft_snap_url;
	}

	public String getVersion_name() {
		return version_name;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public String getSoft_corp_name() {
		return soft_corp_name;
	}

	public String getSoft_brief() {
		return soft_brief;
	}

}
