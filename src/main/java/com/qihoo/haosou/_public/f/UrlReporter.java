/*
 * Subclasses supply an endpoint key through getEndpoint. report URL-encodes the URL as UTF-8 and
 * saves it through FileStorage under that key, returning whether the save succeeded.
 */
package com.qihoo.haosou._public.f;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.haosou.msearchpublic.util.FileStorage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class UrlReporter {

	public abstract String getEndpoint();

	public boolean report(Context c, String url) {
		boolean succ = false;
		String endpoint = getEndpoint();
		// A null or empty endpoint returns false before anything is stored.
		if (TextUtils.isEmpty(endpoint))
			return false;

		// A null or empty URL skips the save and returns false.
		if (!TextUtils.isEmpty(url)) {
			// Java always supports UTF-8, so the catch should not run; if it did, succ would stay
			// false.
			try {
				url = URLEncoder.encode(url, "UTF-8");
				succ = new FileStorage(c).save(endpoint, url);
			} catch (UnsupportedEncodingException e) {
			}
		}
		return succ;
	}

}
