/*
 * Fans each WebChromeClient callback out to a list of registered clients, so several independent
 * handlers can share one WebView through a single client. Clients are called in the order they
 * were added, and their answers are combined according to the callback. Void notifications reach
 * every client and then the base class. Boolean callbacks stop at the first client that returns
 * true, and object-returning ones stop at the first non-null result; if no client answers, the
 * WebChromeClient default is used. The three openFileChooser overloads are not overrides, so they
 * reach clients through reflection and never call the base class.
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

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CompositeWebChromeClient extends WebChromeClient {

	/**
	 * Copy-on-write list: each for-each loop below walks a snapshot, so a client that adds or
	 * removes clients while being called does not disturb the dispatch in progress, and the change
	 * applies from the next callback on. Insertion order is the call order.
	 */
	private List<WebChromeClient> clients = new CopyOnWriteArrayList<>();

	/**
	 * Duplicates are kept, so a client added twice is called twice per callback; removeClient
	 * drops only the first matching entry.
	 */
	public void addClient(WebChromeClient client) {
		clients.add(client);
	}

	public void removeClient(WebChromeClient client) {
		clients.remove(client);
	}

	@Override
	public Bitmap getDefaultVideoPoster() {
		// The first non-null poster wins and later clients are not asked. For example, if client A
		// returns null and B returns a bitmap, B's bitmap is returned and C is never called. Only
		// when every client returns null does the base default apply.
		for (WebChromeClient client : clients) {
			Bitmap res = client.getDefaultVideoPoster();

			if (res != null) {
				return res;
			}
		}

		return super.getDefaultVideoPoster();
	}

	@Override
	public View getVideoLoadingProgressView() {
		for (WebChromeClient client : clients) {
			View res = client.getVideoLoadingProgressView();

			if (res != null) {
				return res;
			}
		}

		return super.getVideoLoadingProgressView();
	}

	@Override
	public void getVisitedHistory(ValueCallback<String[]> callback) {
		// The same callback object is handed to each client in turn and then to the base class.
		for (WebChromeClient client : clients) {
			client.getVisitedHistory(callback);
		}

		super.getVisitedHistory(callback);
	}

	@Override
	public void onCloseWindow(WebView window) {
		for (WebChromeClient client : clients) {
			client.onCloseWindow(window);
		}

		super.onCloseWindow(window);
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		// True means the message was handled, so the loop stops at the first true and skips later
		// clients and the base class. With clients [A=false, B=true, C], A and B run, C does not,
		// and true is returned.
		for (WebChromeClient client : clients) {
			if (client.onConsoleMessage(consoleMessage))
				return true;
		}

		return super.onConsoleMessage(consoleMessage);
	}

	@Override
	public void onConsoleMessage(String message, int lineNumber, String sourceID) {
		for (WebChromeClient client : clients) {
			client.onConsoleMessage(message, lineNumber, sourceID);
		}

		super.onConsoleMessage(message, lineNumber, sourceID);
	}

	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		// The first client returning true takes over creating the window, and resultMsg goes
		// unchanged to each client consulted up to that point.
		for (WebChromeClient client : clients) {
			if (client.onCreateWindow(view, isDialog, isUserGesture, resultMsg))
				return true;
		}

		return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize,
			long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
		for (WebChromeClient client : clients) {
			client.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota,
					quotaUpdater);
		}

		super.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
	}

	@Override
	public void onGeolocationPermissionsHidePrompt() {
		for (WebChromeClient client : clients) {
			client.onGeolocationPermissionsHidePrompt();
		}

		super.onGeolocationPermissionsHidePrompt();
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		for (WebChromeClient client : clients) {
			client.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		super.onGeolocationPermissionsShowPrompt(origin, callback);
	}

	@Override
	public void onHideCustomView() {
		for (WebChromeClient client : clients) {
			client.onHideCustomView();
		}

		super.onHideCustomView();
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		// The JS dialog callbacks share this rule: a client returning true takes charge of the
		// JsResult, so no later client and no default dialog sees the request.
		for (WebChromeClient client : clients) {
			if (client.onJsAlert(view, url, message, result))
				return true;
		}

		return super.onJsAlert(view, url, message, result);
	}

	@Override
	public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
		for (WebChromeClient client : clients) {
			if (client.onJsBeforeUnload(view, url, message, result))
				return true;
		}

		return super.onJsBeforeUnload(view, url, message, result);
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		for (WebChromeClient client : clients) {
			if (client.onJsConfirm(view, url, message, result))
				return true;
		}

		return super.onJsConfirm(view, url, message, result);
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		for (WebChromeClient client : clients) {
			if (client.onJsPrompt(view, url, message, defaultValue, result))
				return true;
		}

		return super.onJsPrompt(view, url, message, defaultValue, result);
	}

	@Override
	public boolean onJsTimeout() {
		for (WebChromeClient client : clients) {
			if (client.onJsTimeout())
				return true;
		}

		return super.onJsTimeout();
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		for (WebChromeClient client : clients) {
			client.onProgressChanged(view, newProgress);
		}

		super.onProgressChanged(view, newProgress);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
		for (WebChromeClient client : clients) {
			client.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
		}

		super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
	}

	@Override
	public void onReceivedIcon(WebView view, Bitmap icon) {
		for (WebChromeClient client : clients) {
			client.onReceivedIcon(view, icon);
		}

		super.onReceivedIcon(view, icon);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		for (WebChromeClient client : clients) {
			client.onReceivedTitle(view, title);
		}

		super.onReceivedTitle(view, title);
	}

	@Override
	public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
		for (WebChromeClient client : clients) {
			client.onReceivedTouchIconUrl(view, url, precomposed);
		}

		super.onReceivedTouchIconUrl(view, url, precomposed);
	}

	@Override
	public void onRequestFocus(WebView view) {
		for (WebChromeClient client : clients) {
			client.onRequestFocus(view);
		}

		super.onRequestFocus(view);
	}

	@Override
	public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		for (WebChromeClient client : clients) {
			client.onShowCustomView(view, callback);
		}

		super.onShowCustomView(view, callback);
	}

	@SuppressLint("NewApi")
	@Override
	public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
		// Lint's API-level check is suppressed for this overload; dispatch works the same way as
		// in the two-argument form.
		for (WebChromeClient client : clients) {
			client.onShowCustomView(view, requestedOrientation, callback);
		}

		super.onShowCustomView(view, requestedOrientation, callback);
	}

	@SuppressWarnings("unused")
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
		// Reflection is needed because the WebChromeClient type seen here declares no
		// openFileChooser, so a direct call on client would not compile.
		for (WebChromeClient client : clients) {
			try {
				// getDeclaredMethod sees only methods declared on the client's own runtime class,
				// not inherited ones. A client whose openFileChooser lives in a superclass raises
				// NoSuchMethodException and is skipped, while a nested CompositeWebChromeClient
				// matches because it declares this overload itself.
				Method method = client.getClass().getDeclaredMethod("openFileChooser", ValueCallback.class,
						String.class);

				method.invoke(client, uploadMsg, acceptType);
			} catch (NoSuchMethodException e) {
				// Each failure is printed and the loop moves on to the next client. An exception
				// thrown inside a client's method arrives wrapped in InvocationTargetException.
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("unused")
	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		for (WebChromeClient client : clients) {
			try {
				// Matches only an openFileChooser that takes exactly one ValueCallback parameter;
				// because of erasure, the Uri type argument plays no part in the lookup.
				Method method = client.getClass().getDeclaredMethod("openFileChooser", ValueCallback.class);

				method.invoke(client, uploadMsg);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("unused")
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		for (WebChromeClient client : clients) {
			try {
				// Looks only for the three-parameter form; clients that declare just the shorter
				// forms are not retried with them and are skipped.
				Method method = client.getClass().getDeclaredMethod("openFileChooser", ValueCallback.class,
						String.class, String.class);

				method.invoke(client, uploadMsg, acceptType, capture);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}
}
