/*
 * Holds the style settings for the first notification template: icon URL and background, title,
 * snippet and time font sizes and colors, and the template background. parseJson fills these from
 * JSON text, and the color getters override the NotifyTemplate defaults with the parsed values.
 * The big icon bitmap is set from outside and is not read from the JSON.
 */
package com.qihoo.haosou.service.notify.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.qihoo.haosou.msearchpublic.util.JsonUtil;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import org.json.JSONException;
import org.json.JSONObject;

public class Template1Bean extends NotifyTemplate {
	private String iconUrl = null;
	private int iconBgColor = 0xffd5dbe4;
	private int titleFont = 0;
	/**
	 * 15 holds only until parseJson runs on a JSON object; a missing titlefontsize key then gives
	 * 13.
	 */
	private int titleFontSize = 15;
	private int titleFontColor = 0xff525c63;
	private int snippetFont  = 0;
	private int snippetFontSize  = 13;
	private int snippetFontColor  = 0xff717f89;
	private int timeFont  = 0;
	private int timeFontSize  = 13;
	private int timeFontColor  = 0xff717f89;
	private int templateBgColor = 0xffeaeef3;
	private Bitmap bigIcon;
	
	public Bitmap getBigIcon() {
		return bigIcon;
	}

	public void setBigIcon(Bitmap bigIcon) {
		this.bigIcon = bigIcon;
	}






	/**
	 * The setters are private, so these values change only through parseJson.
	 */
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

	private void setTitleFontSize(int titleFontSize) {
		this.titleFontSize = titleFontSize;
	}
	private void setTitleFontColor(int titleFontColor) {
		this.titleFontColor = titleFontColor;
	}
	@Override
	public int getTitleFontColor() {
		return titleFontColor;
	}

	private void setSnippetFontSize(int snippetFontSize) {
		this.snippetFontSize = snippetFontSize;
	}
	private void setSnippetFontColor(int snippetFontColor) {
		this.snippetFontColor = snippetFontColor;
	}

	private void setTimeFontSize(int timeFontSize) {
		this.timeFontSize = timeFontSize;
	}
	@Override
	public int getTemplateBgColor() {
		return templateBgColor;
	}

	@Override
	public int getTimeFontColor() {
		return timeFontColor;
	}
	
	@Override
	public int getSnippetFontColor() {
		return snippetFontColor;
	}

	public boolean isSimple() {
		return false;
	}


	/**
	 * Null or empty text leaves every field as it is. If the text is not a JSON object, the
	 * JSONObject constructor throws, the error is only logged and no field changes. Otherwise each
	 * key is read with a default, so a missing key resets its field; for example, parseJson("{}")
	 * sets titleFontSize to 13 and iconUrl to null. Keys are case-sensitive, so the icon must
	 * arrive as Iconurl.
	 */
	public void parseJson(String json) {
		if(!TextUtils.isEmpty(json)){
			JSONObject templateJson;
			try {
				templateJson = new JSONObject(json);
				setIconUrl(templateJson.optString("Iconurl", null));
                setIconBgColor(JsonUtil.optColor(templateJson, "iconbgcolor", 0xffd5dbe4));
    			setTitleFontSize(templateJson.optInt("titlefontsize", 13));
				setTitleFontColor(JsonUtil.optColor(templateJson, "titlefontcolor", 0xff525c63));
				setSnippetFontSize(templateJson.optInt("snippetfontsize", 13));
				setSnippetFontColor(JsonUtil.optColor(templateJson, "snippetfontcolor", 0xff717f89));	
				setTimeFontSize(templateJson.optInt("timefontsize", 13));	
				timeFontColor = JsonUtil.optColor(templateJson, "timefontcolor", 0xff717f89);
				templateBgColor = JsonUtil.optColor(templateJson, "templatebgcolor", 0xffeaeef3);
				
			} catch (JSONException e) {
				LogUtil2.printException(e);
			}
		
		}			
	}

	@Override
	public String toString() {
		return "Model1Bean [iconUrl=" + iconUrl + ", iconbgcolor=" + iconBgColor + ", titleFont="
				+ titleFont + ", titleFontSize=" + titleFontSize
				+ ", titleFontColor=" + titleFontColor + ", snippetFont="
				+ snippetFont + ", snippetFontSize=" + snippetFontSize
				+ ", snippetFontColor=" + snippetFontColor + ", timeFont="
				+ timeFont + ", timeFontSize=" + timeFontSize
				+ ", timeFontColor=" + timeFontColor + ", templateBgColor="
				+ templateBgColor + ", bigIcon=" + bigIcon + "]";
	}

	
	

}
