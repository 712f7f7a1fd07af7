/*
 * Routes each WebViewClient callback to the feature list through static FeatureBase helpers,
 * naming the callback as a string and passing its arguments along. Void notifications use the
 * plain helper, and the two shouldOverride callbacks use the boolean helper.
 * shouldInterceptRequest uses the Object helper and casts its result. The base WebViewClient is
 * never called, so none of its defaults, such as cancelling an SSL or HTTP auth handler, run from
 * here.
 */
package com.qihoo.gaia.browser.foundation;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qihoo.gaia.browser.feature.FeatureBase;

import java.util.List;

public class FeatureWebViewClient extends WebViewClient {

	/**
	 * The caller's list is held by reference, so later edits to it change the list the next
	 * callback passes to the helpers.
	 */
	private List<FeatureBase> features;

	public FeatureWebViewClient(List<FeatureBase> features) {
		this.features = features;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		FeatureBase.raiseWebViewClientExtension(features, "onPageStarted", view, url, favicon);
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		FeatureBase.raiseWebViewClientExtension(features, "onPageFinished", view, url);
	}
	
	@Override
	public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
		FeatureBase.raiseWebViewClientExtension(features, "onReceivedError", view, errorCode, description, failingUrl);
	}
	
	@Override
	public void onLoadResource (WebView view, String url) {
		FeatureBase.raiseWebViewClientExtension(features, "onLoadResource", view, url);
	}
	
	@Override
	public void onFormResubmission(WebView view, Message dontResend,
			Message resend) {
		FeatureBase.raiseWebViewClientExtension(features, "onFormResubmission", view, dontResend, resend);
	}
	
	@Override
	public void onReceivedHttpAuthRequest(WebView view,
			HttpAuthHandler handler, String host, String realm) {
		// The HttpAuthHandler goes to the helper without the base default of cancelling it.
		FeatureBase.raiseWebViewClientExtension(features, "onReceivedHttpAuthRequest", view, handler, host, realm);

	}
	
	@Override
	public void onReceivedLoginRequest(WebView view, String realm,
			String account, String args) {
		FeatureBase.raiseWebViewClientExtension(features, "onReceivedLoginRequest", view, realm,account, args);
	}
	
	@Override 
	public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error) {
		// The base default of cancelling the handler is not applied; the SslErrorHandler goes to
		// the helper along with the view and the error.
		FeatureBase.raiseWebViewClientExtension(features, "onReceivedSslError", view, handler, error);
	}
	
	@Override
	public void onScaleChanged (WebView view, float oldScale, float newScale) {
		FeatureBase.raiseWebViewClientExtension(features, "onScaleChanged", view, oldScale, newScale);
	}
	
	@Override
	public void onTooManyRedirects (WebView view, Message cancelMsg, Message continueMsg) {
		FeatureBase.raiseWebViewClientExtension(features, "onTooManyRedirects", view, cancelMsg, continueMsg);
	}
	
	@Override
	public void onUnhandledKeyEvent (WebView view, KeyEvent event) {
		FeatureBase.raiseWebViewClientExtension(features, "onUnhandledKeyEvent", view, event);
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// The helper's boolean is returned directly, and true stops the WebView from loading url.
		return FeatureBase.raiseWebViewClientExtensionWithBooleanResult(features, "shouldOverrideUrlLoading", view, url);
	}
	
	@Override 
	public WebResourceResponse shouldInterceptRequest (WebView view, String url) {
		// A null from the helper passes through the cast and lets the WebView fetch the resource
		// itself, while an object that is not a WebResourceResponse throws ClassCastException.
		return (WebResourceResponse) FeatureBase.raiseWebViewClientExtensionWithObjectResult(features, "shouldInterceptRequest", view, url);
	}
	
	@Override
	public boolean shouldOverrideKeyEvent (WebView view, KeyEvent event) {
		// True marks the key event as consumed by the host, so the WebView does not handle it.
		return FeatureBase.raiseWebViewClientExtensionWithBooleanResult(features, "shouldOverrideKeyEvent", view, event);
	}
	
	@Override
	public void doUpdateVisitedHistory (WebView view, String url, boolean isReload) {
		FeatureBase.raiseWebViewClientExtension(features, "doUpdateVisitedHistory", view, url, isReload);
	}

}
