/*
 * Read-only first-level label. Its counts arrive as strings, not numbers, and all its second-level
 * names come joined in one string, so callers must parse or split them themselves.
 */
package com.qihoo.gaia.bean;

/**
 * 一级标签（频道）
 */
public class BigLabelBean {
	private String id;
	private String name;
	/** 二级标签数目 */
	private String second_count;
	/** 二级标签名称，以"|,|"分隔 */
	private String second_names;
	/** 添加人数 */
	private String d_count;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSecond_count() {
		return second_count;
	}

	public String getSecond_names() {
		return second_names;
	}

	public String getD_count() {
		return d_count;
	}

}
