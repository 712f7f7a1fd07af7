/*
 * Supplies empty hooks that run before and after each WebView operation, for extensions to
 * override. The operations are loading a URL or data, stopping, reloading, moving back or forward,
 * clearing history, content or cache, and destroying.
 */
package com.qihoo.gaia.browser.extension;

import com.qihoo.gaia.intent.BaseJsInterface;

import java.util.Map;

public class Extension_WebViewAction extends BaseJsInterface {

	/**
	 * Each pre/post pair takes the same arguments, so one extension can inspect the same url and
	 * headers map on either side of the load.
	 */
	public void preAction_LoadUrl(String url, Map<String, String> extraHeaders) {
	}

	public void postAction_LoadUrl(String url, Map<String, String> extraHeaders) {
	}

	public void preAction_LoadData(String url, String mimeType, String authority) {
	}

	public void postAction_LoadData(String url, String mimeType, String authority) {
	}

	public void preAction_loadDataWithBaseURL(String baseUrl, String url, String mimeType, String authority, String historyUrl) {
	}

	public void postAction_loadDataWithBaseURL(String baseUrl, String url, String mimeType, String authority, String historyUrl) {
	}

	public void preAction_stopLoading() {
	}

	public void postAction_stopLoading() {
	}

	public void preAction_reload() {
	}

	public void postAction_reload() {
	}

	public void preAction_goBack() {
	}

	public void postAction_goBack() {
	}

	public void preAction_goForward() {
	}

	public void postAction_goForward() {
	}

	/**
	 * The two history queries return false when not overridden; they are the only defaults here
	 * that yield a value.
	 */
	public boolean action_canGoForward() {
		return false;
	}

	public boolean action_canGoBack() {
		return false;
	}

	public void preAction_clearHistory() {
	}

	public void postAction_clearHistory() {
	}

	public void preAction_clearContent() {
	}

	public void postAction_clearContent() {
	}

	public void preAction_clearCache(boolean includeDiskFiles) {
	}

	public void postAction_clearCache(boolean includeDiskFiles) {
	}

	public void preAction_destroy() {
	}

	public void postAction_destroy() {
	}
}
