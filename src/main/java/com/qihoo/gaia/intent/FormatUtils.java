/*
 * Display formatting helpers for download icon URLs, human-readable file sizes, search box hints
 * and yyyy-MM-dd dates.
 */
package com.qihoo.gaia.intent;

import android.content.Context;

import com.qihoo.gaia.R;
import com.qihoo.gaia.view.searchview.SearchType;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatUtils {

	private static String[] downloadIconExts;
	private static String[] downloadIconUrls;
	
	/**
	 * Both resource arrays are loaded once and cached statically, and they are read index-aligned:
	 * the URL at index i belongs to the extension at index i. The path is lowercased before
	 * matching.
	 */
	public static String getDownloadIconUrl(Context context, String filePath) {
		LogUtil2.log("download filePath = " + filePath);
		if (downloadIconExts == null || downloadIconExts.length == 0) {
			downloadIconExts = context.getResources().getStringArray(R.array.download_icon);
		}
		
		if (downloadIconUrls == null || downloadIconUrls.length == 0) {
			downloadIconUrls = context.getResources().getStringArray(R.array.download_icon_url);
		}
			
		// Stops before the last index, so the last URL is the fallback for any path that matches
		// no earlier extension.
		for (int i = 0; i < downloadIconExts.length - 1; i++) {				
			if (filePath.toLowerCase().endsWith(downloadIconExts[i])) {
				return downloadIconUrls[i];
			}
		}
		
		return downloadIconUrls[downloadIconExts.length - 1];
		
	}
	
	/**
	 * "#.0" keeps one decimal digit and drops a leading zero, so 0.5 formats as ".5".
	 */
	private static DecimalFormat sizeFormat = new DecimalFormat("#.0");
	/**
	 * Units step by powers of 1024. For example, 1536 is at least 1024 and below 1024², so it
	 * divides to 1.5 and gives "1.5KB". Values under 1024 print the raw float, as in "512.0Byte".
	 * Values below 1e-5, zero and negatives included, return a fixed label.
	 */
	public static String formatFileSize(float sizeByte) {		
		if (sizeByte < 1e-5f) {
			return "未知大小";
		} else if(sizeByte < 1024){
			return sizeByte + "Byte";
		} else if (sizeByte < Math.pow(1024, 2)) {
			return sizeFormat.format(sizeByte / 1024f) + "KB"; 
		} else if (sizeByte < Math.pow(1024, 3)) {
			return sizeFormat.format(sizeByte/ Math.pow(1024, 2)) + "MB";
		} else if(sizeByte < Math.pow(1024, 4)){
			return sizeFormat.format(sizeByte / Math.pow(1024, 3)) + "GB";
		} else {
			return sizeFormat.format(sizeByte / Math.pow(1024, 4)) + "TB"; 
		}
	}	
	
	/**
	 * A null type, WebPage and Others share the default hint. Map has its own hint, and any other
	 * type builds one from its display name.
	 */
	public static String getSearchHint(SearchType type) {
		if (type == null) {
			return " 搜索或输入网址";
		} else if (type == SearchType.Map) {
			return " 搜地点、找商户、查公交";
		} else if (type == SearchType.WebPage || type == SearchType.Others) {
			return " 搜索或输入网址";
		} else {
			return " 搜" + type.getDisplayName();
		}
	}
	
	/**
	 * On a parse failure the date keeps its initial value, so the result is the current time
	 * rather than zero.
	 */
	public static long parseDateToMillis(String dateStr) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		try {
			date =  sdf.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
	}
	
	public static String formatDate(Long millis) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(new Date(millis));
	}
	
	
}
