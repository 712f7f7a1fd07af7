/*
 * Holds one app of an app card as plain public fields. It is Serializable, with a fixed
 * serialVersionUID, so an instance can be put into an Intent and read back on another screen.
 */
package com.qihoo.gaia.bean;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

/**
 * 应用卡片中的一个应用（以"app_bean"在界面间传递）
 */
public class App implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public String apkid;
	public String name;
	public String category;
	public String logo_url;
	public String down_url;
	public String download_times;
	public String single_word;
	public float size;
	public float rating;
	/** 1 表示官方认证 */
	public int is_authority;

	/**
	 * 按评分显示星级图片 rating_bg_&lt;rating&gt;；没有该图片时保持原样
	 */
	public void setRatingImageEx(ImageView view, int rating, Context context) {
		// getIdentifier returns 0 when no drawable has that name, for example rating 7 with no
		// rating_bg_7. The check below skips that case instead of setting resource 0.
		int resId = context.getResources().getIdentifier("rating_bg_" + rating, "drawable",
				context.getPackageName());
		if (resId != 0) {
			view.setImageResource(resId);
		}
	}

}
