/*
 * Gives empty default versions of the WebViewClient callbacks for extensions to override. They
 * cover page start and finish, resource loads, errors, form resubmission, HTTP auth, login, SSL
 * errors, scaling, redirects, unhandled keys and visited-history updates.
 */
package com.qihoo.gaia.browser.extension;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.qihoo.gaia.intent.BaseJsInterface;

public class Extension_WebViewClient extends BaseJsInterface {
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	}
	public void onPageFinished(WebView view, String url) {
	}
	public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
	}
	public void onLoadResource(WebView view, String url) {
	}
	public void onFormResubmission(WebView view, Message dontResend,Message resend) {
	}
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,String realm) {
	}
	public void onReceivedLoginRequest(WebView view, String realm,String account, String args) {
	}
	public void onReceivedSslError(WebView view, SslErrorHandler handler,SslError error) {
	}
	public void onScaleChanged(WebView view, float oldScale, float newScale) {
	}
	public void onTooManyRedirects(WebView view, Message cancelMsg,Message continueMsg) {
	}
	public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
	}
	/**
	 * The boolean hooks return false by default.
	 */
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}
	/**
	 * Typed Object rather than a response class, so an override may return any object and whoever
	 * uses the result has to cast it; the default is null.
	 */
	public Object shouldInterceptRequest(WebView view, String url) {
		return null;
	}
	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
		return false;
	}
	public void doUpdateVisitedHistory(WebView view, String url,boolean isReload) {
	}
	
}
