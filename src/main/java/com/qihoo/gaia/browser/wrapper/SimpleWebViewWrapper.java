/*
 * Wraps a WebViewController made by WebViewFactory in a FrameLayout, adding the controller's UI
 * view so it fills the wrapper and a layout can hold a web view as one view.
 */
package com.qihoo.gaia.browser.wrapper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qihoo.gaia.browser.factory.WebViewFactory;
import com.qihoo.gaia.browser.foundation.WebViewController;
import com.qihoo.gaia.browser.foundation.WebViewEx;

public class SimpleWebViewWrapper extends FrameLayout {
	private WebViewController webViewController;

	public SimpleWebViewWrapper(Context context) {
		super(context);
		initView(context);
	}

	public SimpleWebViewWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public SimpleWebViewWrapper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		// Each constructor creates a new controller here, so every wrapper owns its own.
		webViewController = WebViewFactory.create(context);
		addView(webViewController.getWebViewUI(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	public WebViewController getWebViewController() {
		return webViewController;
	}

	/**
	 * Any Throwable from the controller is swallowed and null is returned, so callers must handle
	 * a null web view.
	 */
	public WebViewEx getWebView() {
		WebViewEx webViewEx = null;
		try {
			webViewEx = getWebViewController().getWebView();
		} catch (Throwable t) {

		}
		return webViewEx;
	}

}
