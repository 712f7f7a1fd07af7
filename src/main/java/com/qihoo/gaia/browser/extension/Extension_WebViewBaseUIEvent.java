/*
 * Empty lifecycle hooks for pause, resume and window attach and detach, for extensions to
 * override.
 */
package com.qihoo.gaia.browser.extension;

import com.qihoo.gaia.intent.BaseJsInterface;

public class Extension_WebViewBaseUIEvent extends BaseJsInterface {

	public void onPause() {
	}

	public void onResume() {
	}

	public void onAttachedToWindow() {
	}

	public void onDetachedFromWindow() {
	}

}
