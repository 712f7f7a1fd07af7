/*
 * Bridges WebChromeClient callbacks to a list of feature objects by passing each callback's name
 * and arguments to static FeatureBase helpers. The helper is chosen by return type: one for void
 * notifications, one that yields a boolean for the JS dialogs, onCreateWindow and
 * onConsoleMessage, and one that yields an Object that is then cast. No method here calls the
 * WebChromeClient base, so every result comes from the helper alone. All three openFileChooser
 * overloads collapse into the two-argument form before reaching the features.
 */
package com.qihoo.gaia.browser.foundation;

import android.annotation.SuppressLint;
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

import com.qihoo.gaia.browser.feature.FeatureBase;

import java.util.List;

public class FeatureWebChromeClient extends WebChromeClient {

	/**
	 * The caller's list is kept by reference, not copied, so edits the caller makes to it later
	 * show up in the list passed on each following callback.
	 */
	private List<FeatureBase> features;

	public FeatureWebChromeClient(List<FeatureBase> features) {
		this.features = features;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// The helper learns which callback fired only from this string plus the argument values,
		// so renaming the string changes what the helper is asked for.
		FeatureBase.raiseWebChromeClientExtension(features, "onProgressChanged", view, newProgress);
	}
	
	@Override
	public void onReceivedTitle(WebView view, String title) {
		FeatureBase.raiseWebChromeClientExtension(features, "onReceivedTitle", view, title);
	}
	
	@Override
	 public boolean onCreateWindow(WebView view, boolean isDialog, 
			 boolean isUserGesture, Message resultMsg) {
		return FeatureBase.raiseWebChromeClientExtensionWithBooleanResult(features, "onCreateWindow", view, isDialog, isUserGesture, resultMsg);
	}
	
	@Override
	 public void onCloseWindow(WebView window) {
		FeatureBase.raiseWebChromeClientExtension(features, "onCloseWindow", window);
	}
	 
	@Override
	public void onHideCustomView() {
		FeatureBase.raiseWebChromeClientExtension(features, "onHideCustomView");
	}
	
	 @Override
	 public void onShowCustomView(View view, CustomViewCallback callback) {
		 FeatureBase.raiseWebChromeClientExtension(features, "onShowCustomView", view, callback);
	 }
	 
	 @SuppressLint("NewApi")
	 @Override
	 public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback){
		 // Both onShowCustomView overloads send the same name and differ only in argument count,
		 // three here against two above.
		 FeatureBase.raiseWebChromeClientExtension(features, "onShowCustomView", view, requestedOrientation, callback);
	 }
	 
	 @Override
	 public boolean onConsoleMessage (ConsoleMessage consoleMessage) {
		 // The helper's boolean is returned as is, and true tells the WebView the console message
		 // was handled.
		 return FeatureBase.raiseWebChromeClientExtensionWithBooleanResult(features, "onConsoleMessage", consoleMessage);
	 }
	 
	 @Override
	 public void onRequestFocus (WebView view) {
		 FeatureBase.raiseWebChromeClientExtension(features, "onRequestFocus", view);
	 }
	 
	 @Override
	 public void onReceivedIcon (WebView view, Bitmap icon) {
		 FeatureBase.raiseWebChromeClientExtension(features, "onReceivedIcon", view, icon);
	 }
	 
	 @SuppressLint("NewApi")
	@Override
	 public void onReceivedTouchIconUrl (WebView view, String url, boolean precomposed) {
		 FeatureBase.raiseWebChromeClientExtension(features, "onReceivedTouchIconUrl", view, url, precomposed);
	 }
	 
	 @Override
	 public void onGeolocationPermissionsShowPrompt (String origin, GeolocationPermissions.Callback callback) {
		 FeatureBase.raiseWebChromeClientExtension(features, "onGeolocationPermissionsShowPrompt", origin, callback);
	 }
	 
	 @Override
	 public void onGeolocationPermissionsHidePrompt () {
		 FeatureBase.raiseWebChromeClientExtension(features, "onGeolocationPermissionsHidePrompt");
	 }

	 @Override
	 public void onConsoleMessage (String message, int lineNumber, String sourceID) {
		 // This overload shares its name with the ConsoleMessage overload above and is told apart
		 // only by its three arguments.
		 FeatureBase.raiseWebChromeClientExtension(features, "onConsoleMessage", message, lineNumber, sourceID);
	 }
	 
	@Override
	 public boolean onJsAlert(WebView view, String url, String message, 
			 JsResult result) {
		// Returning true tells the WebView that a feature will settle the JsResult itself, so the
		// default dialog is not shown.
		return FeatureBase.raiseWebChromeClientExtensionWithBooleanResult(features, "onJsAlert", view, url, message, result);
	 }
	@Override
	 public boolean onJsBeforeUnload(WebView view, String url, String message, 
			 JsResult result) {
		return FeatureBase.raiseWebChromeClientExtensionWithBooleanResult(features, "onJsBeforeUnload", view, url, message, result);
	 }
	 
	@Override
	 public boolean onJsConfirm(WebView view, String url, String message, 
			 JsResult result) {
		return FeatureBase.raiseWebChromeClientExtensionWithBooleanResult(features, "onJsConfirm", view, url, message, result);
	 }
	 
	@Override
	 public boolean onJsPrompt(WebView view, String url, String message, 
			 String defaultValue, JsPromptResult result) {
		return FeatureBase.raiseWebChromeClientExtensionWithBooleanResult(features, "onJsPrompt", view, url, message, defaultValue, result);
	 }
	 
	@Override
	 public boolean onJsTimeout() {
		 return FeatureBase.raiseWebChromeClientExtensionWithBooleanResult(features, "onJsTimeout");
	 }
	 
	 @SuppressWarnings("deprecation")
	@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
				long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
		 FeatureBase.raiseWebChromeClientExtension(features, "onExceededDatabaseQuota", url, databaseIdentifier, currentQuota, estimatedSize, totalUsedQuota, quotaUpdater);
		}
	 
	 @SuppressWarnings("deprecation")
	 @Override
	 public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
		 FeatureBase.raiseWebChromeClientExtension(features, "onReachedMaxAppCacheSize", spaceNeeded, totalUsedQuota, quotaUpdater);
	 }
	 
	 @Override
	 public Bitmap getDefaultVideoPoster(){
		// The helper's Object result is cast. A null passes through the cast unchanged, while an
		// object of another type throws ClassCastException here.
		return (Bitmap) FeatureBase.raiseWebChromeClientExtensionWithObjectResult(features, "getDefaultVideoPoster");
	 }
	 
	 @Override
	 public View getVideoLoadingProgressView() {
		return (View) FeatureBase.raiseWebChromeClientExtensionWithObjectResult(features, "getVideoLoadingProgressView");
	 }
	 
	 @Override
	 public void getVisitedHistory(ValueCallback<String[]> callback) {
		 FeatureBase.raiseWebChromeClientExtension(features, "getVisitedHistory", callback);
	 }
	 
	 @SuppressWarnings("unused")
	 public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
		 FeatureBase.raiseWebChromeClientExtension(features, "openFileChooser", uploadMsg, acceptType);
	 }
	 
	 @SuppressWarnings("unused")
	 public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		 // An empty accept type is filled in so that features only ever receive the two-argument
		 // openFileChooser form.
		 this.openFileChooser(uploadMsg,"");
	 }
	 
	 
	 @SuppressWarnings("unused")
	 public void openFileChooser(ValueCallback<Uri> uploadMsg,String acceptType,String capture) {
		 // The capture argument is dropped here, so features never see it.
		 this.openFileChooser(uploadMsg,acceptType);
	 }
}
