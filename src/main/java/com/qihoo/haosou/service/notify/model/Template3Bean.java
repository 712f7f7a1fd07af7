/*
 * Style settings for the third template, parsed from JSON: title, snippet and time fonts, the
 * template background and an icon URL. It does not override getIconBgColor, so that call returns
 * the NotifyTemplate default.
 */
package com.qihoo.haosou.service.notify.model;

import android.graphics.Bitmap;

import com.qihoo.haosou.msearchpublic.util.JsonUtil;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import org.json.JSONException;
import org.json.JSONObject;

public class Template3Bean extends NotifyTemplate {

	private int titleFont = 0;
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
	private String iconUrl = null;
	
	
	public String getIconUrl() {
		return iconUrl;
	}

	public void setBigIcon(Bitmap bigIcon) {
		this.bigIcon = bigIcon;
	}
	@Override
	public int getTitleFontColor() {
		return titleFontColor;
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
	 * Only null is skipped. An empty string reaches the JSONObject constructor, which throws, and
	 * the error is only logged. Missing size keys give 25 rather than the initial 15 or 13; for
	 * example, parseJson("{}") sets titleFontSize to 25.
	 */
	public void parseJson(String json) {
		if(json!=null){
			JSONObject templateJson;
			try {
				templateJson = new JSONObject(json);
				titleFontSize = templateJson.optInt("titlefontsize", 25);
    			titleFontColor = JsonUtil.optColor(templateJson, "titlefontcolor", 0xff525c63);
    			
    			snippetFontSize = templateJson.optInt("snippetfontsize", 25);
    			snippetFontColor = JsonUtil.optColor(templateJson, "snippetfontcolor", 0xff717f89);
    			
    			timeFontSize = templateJson.optInt("timefontsize", 25);
    			timeFontColor = JsonUtil.optColor(templateJson, "timefontcolor", 0xff717f89);
    			
    			templateBgColor = JsonUtil.optColor(templateJson, "templatebgcolor", 0xffeaeef3);
    			
    			iconUrl = templateJson.optString("Iconurl", null);
				
			} catch (JSONException e) {
				LogUtil2.printException(e);
			}
		}		
	}
}
