/*
 * Holds the style settings for the second template: icon URL and background, snippet and subscript
 * font sizes and colors, and the template background. It has no title or time fields, so those
 * colors come from the NotifyTemplate defaults. parseJson fills the fields from JSON and the
 * getters return them, while the big icon bitmap is supplied from outside.
 */
package com.qihoo.haosou.service.notify.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.qihoo.haosou.msearchpublic.util.JsonUtil;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import org.json.JSONException;
import org.json.JSONObject;

public class Template2Bean extends NotifyTemplate {
	private String iconUrl = null;
	private int iconBgColor = 0xffd5dbe4;
	private int snippetFont  = 0;
	private int snippetFontSize  = 13;
	private int snippetFontColor  = 0xff717f89;
	private int subscriptFont  = 0;
	private int subscriptFontSize  = 13;
	private int subscriptFontColor  = 0xff717f89;	
	private int templateBgColor = 0xffeaeef3;
	private Bitmap bigIcon;
	
	
	public Bitmap getBigIcon() {
		return bigIcon;
	}

	public void setBigIcon(Bitmap bigIcon) {
		this.bigIcon = bigIcon;
	}
	private void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public String getIconUrl() {
		return iconUrl;
	}

	private void setIconBgColor(int iconBgColor) {
		this.iconBgColor = iconBgColor;
	}
	@Override
	public int getIconBgColor() {
		return iconBgColor;
	}


	@Override
	public int getSnippetFontColor() {
		return snippetFontColor;
	}

	@Override
	public int getTemplateBgColor() {
		return templateBgColor;
	}

	
	/**
	 * Not declared in NotifyTemplate, so callers need a Template2Bean reference to read it.
	 */
	public int getSubscriptFontColor() {
		return subscriptFontColor;
	}
	
	public boolean isSimple() {
		return false;
	}

	/**
	 * Null or empty text changes nothing, and text that is not a JSON object is only logged. A
	 * missing key resets its field, so parseJson("{}") sets iconUrl to null and both font sizes to
	 * 13.
	 */
	public void parseJson(String json) {
		if(!TextUtils.isEmpty(json)){
			JSONObject templateJson;
			try {
				templateJson = new JSONObject(json);
				setIconUrl(templateJson.optString("Iconurl", null));
				
    			setIconBgColor(JsonUtil.optColor(templateJson, "iconbgcolor", 0xffd5dbe4));
    			
    			snippetFontSize = templateJson.optInt("snippetfontsize", 13);
    			snippetFontColor = JsonUtil.optColor(templateJson, "snippetfontcolor", 0xff717f89);
    			
    			subscriptFontSize = templateJson.optInt("subscriptfontsize", 13);
    			subscriptFontColor = JsonUtil.optColor(templateJson, "subscriptfontcolor", 0xff717f89);
    			
    			templateBgColor = JsonUtil.optColor(templateJson, "templatebgcolor", 0xffeaeef3);
			} catch (JSONException e) {
				LogUtil2.printException(e);
			}
		
		}			
	}

	
	@Override
	public String toString() {
		return "Model2Bean [iconUrl=" + iconUrl + ", iconbgcolor=" + iconBgColor + ", snippetFont="
				+ snippetFont + ", snippetFontSize=" + snippetFontSize
				+ ", snippetFontColor=" + snippetFontColor
				+ ", subscriptFont=" + subscriptFont + ", subscriptFontSize="
				+ subscriptFontSize + ", subscriptFontColor="
				+ subscriptFontColor + ", templateBgColor=" + templateBgColor
				+ ", bigIcon=" + bigIcon + "]";
	}

	
	

}
