/*
 * Single entry point for a bare web view. create delegates to FeatureSetFactory, so the features a
 * new view gets are decided there, not in this class.
 */
package com.qihoo.gaia.browser.factory;

import android.content.Context;

import com.qihoo.gaia.browser.features.FeatureSetFactory;
import com.qihoo.gaia.browser.foundation.WebViewController;

/**
 * Builds the controller of a stand-alone (non-tab) web view with the default feature set.
 */
public class WebViewFactory {
	public static WebViewController create(Context context) {
		return FeatureSetFactory.createDefaultFeatures(context);
	}
}
