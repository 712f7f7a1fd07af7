/*
 * Fans each WebViewClient callback out to the registered clients in insertion order, using a
 * copy-on-write list so that adding or removing clients during a callback leaves the dispatch in
 * progress untouched. Notifications reach every client and usually the base class afterwards.
 * shouldOverrideUrlLoading and shouldOverrideKeyEvent stop at the first client returning true, and
 * shouldInterceptRequest stops at the first non-null response. Four callbacks that carry a handler
 * or reply message skip the base class entirely.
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

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CompositeWebViewClient extends WebViewClient {

	private List<WebViewClient> clients = new CopyOnWriteArrayList<>();

	public void addClient(WebViewClient client) {
		clients.add(client);
	}

	public void removeClient(WebViewClient client) {
		clients.remove(client);
	}

	@Override
	public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
		for (WebViewClient client : clients) {
			client.doUpdateVisitedHistory(view, url, isReload);
		}

		super.doUpdateVisitedHistory(view, url, isReload);
	}

	@Override
	public void onFormResubmission(WebView view, Message dontResend, Message resend) {
		// The base method is not called, so WebViewClient's default of sending dontResend is not
		// applied; replying with either message is left to the clients.
		for (WebViewClient client : clients) {
			client.onFormResubmission(view, dontResend, resend);
		}
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		for (WebViewClient client : clients) {
			client.onLoadResource(view, url);
		}

		super.onLoadResource(view, url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		for (WebViewClient client : clients) {
			client.onPageFinished(view, url);
		}

		super.onPageFinished(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		for (WebViewClient client : clients) {
			client.onPageStarted(view, url, favicon);
		}

		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		for (WebViewClient client : clients) {
			client.onReceivedError(view, errorCode, description, failingUrl);
		}

		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		// The base class is skipped, so its default of cancelling the handler does not run; the
		// clients decide whether to proceed or cancel.
		for (WebViewClient client : clients) {
			client.onReceivedHttpAuthRequest(view, handler, host, realm);
		}
	}

	@Override
	public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
		for (WebViewClient client : clients) {
			client.onReceivedLoginRequest(view, realm, account, args);
		}

		super.onReceivedLoginRequest(view, realm, account, args);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// The base default of cancelling the SSL handler is not applied here; the handler's
		// outcome rests with the clients.
		for (WebViewClient client : clients) {
			client.onReceivedSslError(view, handler, error);
		}
	}

	@Override
	public void onScaleChanged(WebView view, float oldScale, float newScale) {
		for (WebViewClient client : clients) {
			client.onScaleChanged(view, oldScale, newScale);
		}

		super.onScaleChanged(view, oldScale, newScale);
	}

	@Override
	public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
		// Without the base call, the default of sending cancelMsg is not applied; the choice
		// between cancelMsg and continueMsg is left to the clients.
		for (WebViewClient client : clients) {
			client.onTooManyRedirects(view, cancelMsg, continueMsg);
		}
	}

	@Override
	public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
		for (WebViewClient client : clients) {
			client.onUnhandledKeyEvent(view, event);
		}

		super.onUnhandledKeyEvent(view, event);
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		// The first client to return a response serves the request and the rest are not consulted.
		// If every client returns null, the call falls through to the base, which returns null so
		// the WebView loads the URL itself.
		for (WebViewClient client : clients) {
			WebResourceResponse res = client.shouldInterceptRequest(view, url);

			if (res != null) {
				return res;
			}
		}

		return super.shouldInterceptRequest(view, url);
	}

	@Override
	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
		for (WebViewClient client : clients) {
			if (client.shouldOverrideKeyEvent(view, event)) {
				return true;
			}
		}

		return super.shouldOverrideKeyEvent(view, event);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// A client returning true claims the URL and the WebView does not load it; later clients
		// are not asked.
		for (WebViewClient client : clients) {
			if (client.shouldOverrideUrlLoading(view, url)) {
				return true;
			}
		}

		return super.shouldOverrideUrlLoading(view, url);
	}
}
