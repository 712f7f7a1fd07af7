/*
 * Inflates the webview_base layout into this frame, keeps the WebViewEx found in it, and reports
 * window attach and detach first to the feature list and then to the WebViewController.
 * setWebViewController must be called before the view is attached, because both window callbacks
 * call the controller without a null check.
 */
package com.qihoo.gaia.browser.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.qihoo.gaia.R;
import com.qihoo.gaia.browser.feature.FeatureBase;
import com.qihoo.gaia.browser.foundation.WebViewEx;
import com.qihoo.gaia.browser.foundation.WebViewController;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.util.List;

public class WebViewBaseUI extends FrameLayout {

	private WebViewEx webView;
	private List<FeatureBase> featureList;
	private WebViewController webViewController;

	public WebViewBaseUI(Context context) {
		super(context);
		initView(context);
	}

	public WebViewBaseUI(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public WebViewBaseUI(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	/**
	 * The same list object goes to the web view, so both see any later change to it.
	 */
	public void setFeatureList(List<FeatureBase> featureList) {
		this.featureList = featureList;
		webView.setFeatureList(featureList);
	}
	public void setWebViewController(WebViewController webViewController) {
		this.webViewController = webViewController;
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initView(Context context) {
		// webView is null on the first call, so the assertion only trips if initView runs a second
		// time on this instance.
		if (null != webView) {
			LogUtil2.assertTrue(false);
		} else {
			View root = inflate(context, R.layout.webview_base, this);
			webView = (WebViewEx) root.findViewById(R.id.webView);
		}
	}

	public WebViewEx getWebView() {
		LogUtil2.assertTrue((null != webView));
		return webView;
	}

	@Override
	protected void onAttachedToWindow() {
		// Features hear of the attach before the controller, and both hear of it before the
		// superclass call; detach follows the same order.
		FeatureBase.raiseWebViewBaseUIExtension(featureList, "onAttachedToWindow");
		webViewController.onAttached();
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		FeatureBase.raiseWebViewBaseUIExtension(featureList, "onDetachedFromWindow");
		webViewController.onDetached();
		super.onDetachedFromWindow();
	}


}
