/*
 * Content view for a clear-history dialog with two checkboxes, one for saved search words and one
 * for cookies; tapping either row flips its box. clean() wipes the search-word table and/or every
 * WebView cookie according to the boxes. The static helpers work without an instance, but
 * cleanSearchWords reads the context saved by the most recently constructed view, so one must have
 * been built first.
 */
package com.qihoo.gaia.view.dialog;

import android.content.Context;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.R;
import com.qihoo.gaia.db.HistorySearchWordDBHelper;
import com.qihoo.gaia.db.SearchHistoryDBHelper;

public class HistoryCleanView extends LinearLayout {
	/**
	 * Static, so each new instance overwrites it; static cleanSearchWords reads it.
	 */
	private static Context hostContext;

	private CheckBox searchCleanCheck;
	private CheckBox cookiesCheck;

	public HistoryCleanView(Context context) {
		super(context);
		hostContext = context;
		initViews();
	}

	private void initViews() {
		inflate(getContext(), R.layout.dialog_his_clean, this);

		searchCleanCheck = (CheckBox) findViewById(R.id.setting_check_clean_searchhis);
		cookiesCheck = (CheckBox) findViewById(R.id.setting_check_clean_cookies);

		// The whole row is a tap target that flips its checkbox.
		findViewById(R.id.setting_clean_search_history).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchCleanCheck.setChecked(!searchCleanCheck.isChecked());
			}
		});

		findViewById(R.id.setting_privacy_clean_cookies).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cookiesCheck.setChecked(!cookiesCheck.isChecked());
			}
		});
	}

	/**
	 * Acts on both boxes regardless of whether the cookie row is visible.
	 */
	public void clean() {
		if (getSearchCleanChecked()) {
			cleanSearchWords();
		}
		if (getCookiesChecked()) {
			cleanCookies();
		}
	}

	/**
	 * Uses a different table helper, built on the application instance; clean() does not call it.
	 */
	public static void cleanSearchHistory() {
		SearchHistoryDBHelper helper = new SearchHistoryDBHelper(QihooApplication.getInstance());
		helper.cleanAllHistory();
	}

	public static void cleanSearchWords(){
		HistorySearchWordDBHelper helper = HistorySearchWordDBHelper.getInstance(hostContext);
		helper.cleanAllHistory();
	}
	
	public static void cleanCookies() {
		CookieManager cookieManager = CookieManager.getInstance();
		// Clears every cookie in the app's WebView cookie store, not just those of one site.
		cookieManager.removeAllCookie();
	}

	public void setSearchCleanChecked(boolean checked) {
		searchCleanCheck.setChecked(checked);
	}

	public boolean getSearchCleanChecked() {
		return searchCleanCheck.isChecked();
	}

	public boolean getCookiesChecked() {
		return cookiesCheck.isChecked();
	}

	/**
	 * When the cookie row is hidden, only the search box decides whether anything is selected.
	 */
	public boolean isCleanSelected() {
		if (findViewById(R.id.setting_privacy_clean_cookies).getVisibility() == View.VISIBLE) {
			return getSearchCleanChecked() || getCookiesChecked();
		} else {
			return getSearchCleanChecked();
		}
	}

}
