/*
 * Bridge called from page script during HTML5 video playback. It checks connectivity and shows a
 * toast when offline. When not on Wi-Fi, it gates playback behind a confirmation dialog. The play
 * button resumes the video through window.__current_video_ele. notifyVideoEnd asks the chrome
 * client to leave fullscreen on the main thread. checkStarted and continuePlay are shared between
 * the bridge calls and the dialog callbacks.
 */
package com.qihoo.gaia.browser.feature.Feature_HTML5VideoFullScreen;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.qihoo.gaia.R;
import com.qihoo.gaia.browser.feature.Feature_JsInject.JsInjectManager;
import com.qihoo.gaia.browser.foundation.WebViewController;
import com.qihoo.gaia.intent.BaseJsInterface;
import com.qihoo.haosou.core.dialog.CustomDialog;
import com.qihoo.haosou.msearchpublic.util.NetworkUtil2;

public class HTML5VideoFullScreenJSInterface extends BaseJsInterface {
	/**
	 * Same name as the global that HTML5VideoWebChromeClient's injected script calls
	 * notifyVideoEnd on.
	 */
	public static final String TAG = "_VideoEnabledWebView";
	WebViewController webViewController;
	HTML5VideoWebChromeClient html5VideoWebChromeClient;
	/**
	 * The cancel button is reachable only while this is false. Once play is chosen, it stays true
	 * for this instance, and later non-Wi-Fi checks pass without a prompt.
	 */
	private boolean continuePlay = false;
	/**
	 * True while a check or its dialog is pending. Calls made meanwhile return false.
	 */
	private boolean checkStarted = false;

	public HTML5VideoFullScreenJSInterface(WebViewController controller, HTML5VideoWebChromeClient client) {
		webViewController = controller;
		html5VideoWebChromeClient = client;
	}

	@JavascriptInterface
	public boolean checkNetworkConnected() {
		boolean connected = NetworkUtil2.isNetworkConnected(webViewController.getContext());
		if (!connected) {
			Toast.makeText(webViewController.getContext(), R.string.network_wrong, Toast.LENGTH_SHORT).show();
		}
		return connected;
	}

	@JavascriptInterface
	public boolean checkNetworkIsInWifi() {
		// Trace: the first call off Wi-Fi shows the dialog and returns false. Pressing play sets
		// continuePlay, calls play() on the current element and clears checkStarted. A call on
		// Wi-Fi, or after consent, clears the flag and returns true.
		if (!checkStarted) {
			checkStarted = true;

			boolean wifi = NetworkUtil2.isWifi(webViewController.getContext());
			if (!wifi && !continuePlay) {
				CustomDialog.Builder builder = new CustomDialog.Builder(webViewController.getContext());
				builder.setTitle("\u7f51\u7edc\u72b6\u6001\u63d0\u9192")
						.setMessage("\u76ee\u524d\u60a8\u5728\u975ewifi\u7f51\u7edc\u4e0b\uff0c\u64ad\u653e\u89c6\u9891\u4f1a\u6d88\u8017\u5927\u91cf\u6d41\u91cf\uff0c\u662f\u5426\u7ee7\u7eed\u64ad\u653e\uff1f")
						.setPositiveButton("\u64ad\u653e", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								continuePlay = true;
								JsInjectManager.getInstance().injectScript(webViewController.getWebView(), "javascript:window.__current_video_ele.play();");
								checkStarted = false;
							}
						}).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						continuePlay = false;
						checkStarted = false;
					}
				}).show();
				return false;
			} else {
				checkStarted = false;
			}
			return true;
		} else {
			return false;
		}
	}

	@JavascriptInterface
	public void notifyVideoEnd() //Must match the method called by the injected Javascript
	{
		// Acts only while the chrome client reports fullscreen. The hide is posted to the main
		// looper because bridge calls run on another thread.
		if (webViewController != null && html5VideoWebChromeClient.isVideoFullscreen())
		{
			Handler handler = new Handler(Looper.getMainLooper());

			handler.post(new Runnable() {
				@Override
				public void run() {
					if(html5VideoWebChromeClient != null)
						html5VideoWebChromeClient.onHideCustomView();
				}
			});
		}
	}
}
