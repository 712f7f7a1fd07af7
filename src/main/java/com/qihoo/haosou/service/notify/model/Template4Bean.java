/*
 * Style settings for the fourth template: snippet and subscript fonts, the template background, an
 * icon URL and a big icon that is set from outside. Title and time colors come from the
 * NotifyTemplate defaults.
 */
package com.qihoo.haosou.service.notify.model;

import android.graphics.Bitmap;

import com.qihoo.haosou.msearchpublic.util.JsonUtil;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import org.json.JSONException;
import org.json.JSONObject;

public class Template4Bean extends NotifyTemplate {

	private int snippetFont  = 0;
	private int snippetFontSize  = 13;
	private int snippetFontColor  = 0xff717f89;
	private int subscriptFont  = 0;
	private int subscriptFontSize  = 13;
	private int subscriptFontColor  = 0xff717f89;
	private int templateBgColor = 0xffeaeef3;
	private String iconUrl = null;
	
	
	
	public String getIconUrl() {
		return iconUrl;
	}
	public Bitmap getBigIcon() {
		return bigIcon;
	}
	public void setBigIcon(Bitmap bigIcon) {
		this.bigIcon = bigIcon;
	}
	private Bitmap bigIcon;
	
	
	@Override
	public int getSnippetFontColor() {
		return snippetFontColor;
	}
	
	/**
	 * Not declared in NotifyTemplate; read it through a Template4Bean reference.
	 */
	public int getSubscriptFontColor() {
		return subscriptFontColor;
	}
	@Override
	public int getTemplateBgColor() {
		return templateBgColor;
	}
	
	public boolean isSimple() {
		return false;
	}

	/**
	 * Null skips parsing, while an empty or malformed string throws in the JSONObject constructor
	 * and is only logged. Missing size keys set 25, so parseJson("{}") changes snippetFontSize
	 * from 13 to 25 and clears iconUrl to null.
	 */
	public void parseJson(String json) {
		if(json!=null){
			JSONObject templateJson;
			try {
				templateJson = new JSONObject(json);
    			snippetFontSize = templateJson.optInt("snippetfontsize", 25);
    			snippetFontColor = JsonUtil.optColor(templateJson, "snippetfontcolor", 0xff717f89);
    			
    			subscriptFontSize = templateJson.optInt("subscriptfontsize", 25);
    			subscriptFontColor = JsonUtil.optColor(templateJson, "subscriptfontcolor", 0xff717f89);
    			
    			templateBgColor = JsonUtil.optColor(templateJson, "templatebgcolor", 0xffeaeef3);
    			
    			iconUrl = templateJson.optString("Iconurl", null);
			} catch (JSONException e) {
				LogUtil2.printException(e);
			}
		}		
	}
	
	
	

}
