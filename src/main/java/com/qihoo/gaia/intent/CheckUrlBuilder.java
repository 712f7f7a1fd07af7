/*
 * Builds a check URL carrying the link, its title and a short hash of the link plus a fixed
 * suffix, each value UTF-8 URL-encoded.
 */
package com.qihoo.gaia.intent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.qihoo.haosou.msearchpublic.util.HashUtil;

public class CheckUrlBuilder {

	public static String buildCheckUrl(String url, String title) {
		String checkUrl = null;
		try {
			// Keeps the first six characters of the hash string.
			String m = HashUtil.hash(url + "YOUR_SALT_HERE").substring(0, 6);
			checkUrl = "http://m.so.com/index.php?c=waterfall&a=checkUrl&link="
					+ URLEncoder.encode(url, "utf-8") + "&title="
					+ URLEncoder.encode(title, "utf-8") + "&m="
					+ URLEncoder.encode(m, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Null when UTF-8 encoding throws.
		return checkUrl;
	}
}
