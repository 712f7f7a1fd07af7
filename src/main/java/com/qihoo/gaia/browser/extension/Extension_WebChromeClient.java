/*
 * Gives empty default versions of the WebChromeClient callbacks, with the same parameter lists, as
 * a base for browser extensions that override only what they need. Boolean methods return false,
 * the poster and progress-view getters return null, and every void method does nothing unless a
 * subclass overrides it.
 */
package com.qihoo.gaia.browser.extension;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.qihoo.gaia.intent.BaseJsInterface;

/**
 * Extends BaseJsInterface rather than WebChromeClient, so these are plain methods with matching
 * names, not overrides, and the class cannot be passed to WebView.setWebChromeClient itself.
 */
public class Extension_WebChromeClient extends BaseJsInterface {
	public void onProgressChanged(WebView view, int newProgress) {
	}

	public void onReceivedTitle(WebView view, String title) {
	}

	public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		return false;
	}

	public void onCloseWindow(WebView window) {
	}

	public void onHideCustomView() {
	}

	/**
	 * Both onShowCustomView overloads are kept, matching the platform's two signatures; overriding
	 * one leaves the other a no-op.
	 */
	public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
	}

	public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
	}

	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		return false;
	}

	public void onRequestFocus(WebView view) {
	}

	public void onReceivedIcon(WebView view, Bitmap icon) {
	}

	public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
	}

	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
	}

	public void onGeolocationPermissionsHidePrompt() {
	}

	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		return false;
	}

	/**
	 * This older three-argument onConsoleMessage returns nothing, unlike the ConsoleMessage form
	 * above, which returns false by default.
	 */
	public void onConsoleMessage(String message, int lineNumber, String sourceID) {
	}

	public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
		return false;
	}

	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		return false;
	}

	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		return false;
	}

	public boolean onJsTimeout() {
		return false;
	}

	public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
	}

	public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
	}

	public Bitmap getDefaultVideoPoster() {
		return null;
	}

	public View getVideoLoadingProgressView() {
		return null;
	}

	public void getVisitedHistory(ValueCallback<String[]> cb) {
	}

	/**
	 * openFileChooser takes a single-Uri callback with an accept type; the default never invokes
	 * valueCallback.
	 */
	public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {

	}

}
