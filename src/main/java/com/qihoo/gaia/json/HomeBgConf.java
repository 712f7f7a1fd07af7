/*
 * Home background settings with getters and setters: a skin list, blur and normal background URLs,
 * and an int flag for loading the v5 background.
 */
package com.qihoo.gaia.json;

import com.qihoo.gaia.bean.SkinBean;

import java.util.ArrayList;

public class HomeBgConf {

	private ArrayList<SkinBean> skin_list;
	private String home_blur_bg_url;
	private int is_load_v5_bg;
	private String home_bg_url;

	/**
	 * The skin list accessors drop the underscore that the field skin_list uses, while the other
	 * accessors keep their field's underscores.
	 */
	public ArrayList<SkinBean> getSkinlist() {
		return skin_list;
	}

	public void setSkinlist(ArrayList<SkinBean> skin_list) {
		this.skin_list = skin_list;
	}
	
	public String getHome_blur_bg_url() {
		return home_blur_bg_url;
	}
	
	public void setHome_blur_bg_url(String home_blur_bg_url) {
		this.home_blur_bg_url = home_blur_bg_url;
	}
	
	public int getIs_load_v5_bg() {
		return is_load_v5_bg;
	}
	
	public void setIs_load_v5_bg(int is_load_v5_bg) {
		this.is_load_v5_bg = is_load_v5_bg;
	}

	public String getHome_bg_url() {
		return home_bg_url;
	}

	public void setHome_bg_url(String home_bg_url) {
		this.home_bg_url = home_bg_url;
	}
}
