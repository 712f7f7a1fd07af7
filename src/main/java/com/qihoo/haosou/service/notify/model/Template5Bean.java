/*
 * Style settings for the fifth template, parsed from JSON: snippet font, overall height, text
 * height and background color. Other colors come from NotifyTemplate.
 */
package com.qihoo.haosou.service.notify.model;

import com.qihoo.haosou.msearchpublic.util.JsonUtil;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import org.json.JSONException;
import org.json.JSONObject;

public class Template5Bean extends NotifyTemplate {
	private int height = 160;
	private int snippetFont  = 0;
	private int snippetFontSize  = 13;
	private int snippetFontColor  = 0xff717f89;
	private int templateBgColor = 0xc0000000;	
	private int textHeight = 30; 
	
	
	@Override
	public int getSnippetFontColor() {
		return snippetFontColor;
	}

	@Override
	public int getTemplateBgColor() {
		return templateBgColor;
	}

	/**
	 * Null skips parsing. Missing keys give height 160, textHeight 30 and snippetFontSize 14. The
	 * templatebgcolor lookup is passed 0xffeaeef3 as its default, not the initial 0xc0000000.
	 */
	public void parseJson(String json) {
		if(json!=null){
			JSONObject templateJson;
			try {
				templateJson = new JSONObject(json);
    			snippetFontSize = templateJson.optInt("snippetfontsize", 14);
    			snippetFontColor = JsonUtil.optColor(templateJson, "snippetfontcolor", 0xff717f89);
    			
    			height = templateJson.optInt("height", 160);
    			
    			textHeight = templateJson.optInt("textheight", 30);
    			
    			templateBgColor = JsonUtil.optColor(templateJson, "templatebgcolor", 0xffeaeef3);
			} catch (JSONException e) {
				LogUtil2.printException(e);
			}
		
		}		
	}
}
