/*
 * Manages fullscreen HTML5 video shown through WebChromeClient custom views. When shown, it stores
 * the container and callback and arranges for video end to exit fullscreen. For a VideoView child
 * it listens for completion; for a SurfaceView child it injects a script that calls
 * notifyVideoEnd. It then posts a visibility event and records a fullscreen play. Hiding invokes
 * the stored callback, clears the state and posts the hidden event, with isHiding guarding against
 * re-entry.
 */
package com.qihoo.gaia.browser.feature.Feature_HTML5VideoFullScreen;

import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.qihoo.gaia.R;
import com.qihoo.gaia._eventdefs.ViewEvents;
import com.qihoo.gaia.browser.extension.Extension_WebChromeClient;
import com.qihoo.gaia.browser.feature.Feature_JsInject.JsInjectManager;
import com.qihoo.gaia.browser.foundation.WebViewController;
import com.qihoo.gaia.video.PlayStats;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

public class HTML5VideoWebChromeClient extends Extension_WebChromeClient implements MediaPlayer.OnPreparedListener,
	MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private boolean isVideoFullscreen = false;
	private WebViewController webViewController;
	private WebChromeClient.CustomViewCallback videoViewCallback;
	/**
	 * Kept after hiding so the hidden event can name the same container that was shown.
	 */
	private FrameLayout videoViewContainer;
	private boolean isHiding = false;

	public HTML5VideoWebChromeClient(WebViewController controller) {
		webViewController = controller;
	}

	public boolean isVideoFullscreen() {
		return isVideoFullscreen;
	}

	@Override
	public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		// Views that are not a FrameLayout are ignored completely, and their callback is not
		// stored.
		if(view instanceof FrameLayout) {
			FrameLayout videoViewContainer = (FrameLayout) view;
			Object focusedChild = videoViewContainer.getFocusedChild();
			isVideoFullscreen = true;
			this.videoViewContainer = videoViewContainer;
			videoViewCallback = callback;
			videoViewContainer.setClickable(true);
			// For a VideoView child, completion ends fullscreen through onCompletion.
			if (focusedChild instanceof VideoView) {
				VideoView video = (VideoView) focusedChild;
				video.setOnPreparedListener(this);
				video.setOnCompletionListener(this);
				video.setOnErrorListener(this);
			} else if(webViewController != null && webViewController.getWebView() != null && webViewController.getWebView().getSettings().getJavaScriptEnabled()){
				// Needs JavaScript enabled. The script adds an 'ended' listener once per new video
				// element. If no 'play' event follows within 1000 ms of the end, it calls
				// notifyVideoEnd.
				if(focusedChild instanceof SurfaceView){
					// Calls notifyVideoEnd when the video ends and is not replayed within a second
					JsInjectManager.getInstance().injectScript(
							webViewController.getWebView(),
							"javascript:var _ytrp_html5_video_last;var _ytrp_html5_video = document.getElementsByTagName('video')[0];"+
							"if (_ytrp_html5_video != undefined && _ytrp_html5_video != _ytrp_html5_video_last) {"+
								"_ytrp_html5_video_last = _ytrp_html5_video;" +
								"function _ytrp_html5_video_ended() {" +
									"var replayMark = false;"+
									"_ytrp_html5_video.addEventListener('play', function(){replayMark = true;});"+
									"setTimeout(function(){"+
										"if(!replayMark){"+
											"_VideoEnabledWebView.notifyVideoEnd();}"+
									"}, 1000)}" +
								"_ytrp_html5_video.addEventListener('ended', _ytrp_html5_video_ended);" +
							"}" );
				}
			}
			QEventBus.getEventBus().post(new ViewEvents.ViewVisibilityEvent(view,true));
			// Logs the current page URL as a fullscreen play.
			PlayStats.recordPlay(webViewController.getWebView().getUrl(), true, false, "", PlayStats.DisplayMode.FULL_SCREEN);
		}
	}

	@Override
	public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback)
	{
		// The requested orientation is ignored.
		onShowCustomView(view, callback);
	}

	@Override
	public void onHideCustomView() {
		// Stops re-entry, for example if onCustomViewHidden leads back into this method.
		if (isHiding) {
			return;
		} else {
			isHiding = true;
		}
		if (isVideoFullscreen) {
			// Callbacks whose class name contains ".chromium." are never invoked, but the
			// fullscreen state is still cleared.
			if (videoViewCallback != null && !videoViewCallback.getClass().getName().contains(".chromium.")) {
				try {
					videoViewCallback.onCustomViewHidden();
				}catch (Exception e) {
					LogUtil2.logException(e);
				}

			}

			isVideoFullscreen = false;
			videoViewCallback = null;
			QEventBus.getEventBus().post(new ViewEvents.ViewVisibilityEvent(videoViewContainer, false));
		}
		isHiding = false;
	}

	@Override
	public View getVideoLoadingProgressView() {
		// Inflated with no parent, using the context of the controller's web view UI.
		LayoutInflater inflater = LayoutInflater.from(webViewController.getWebViewUI().getContext());
		return inflater.inflate(R.layout.video_loading_progress_view, null);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// A completed VideoView leaves fullscreen.
		onHideCustomView();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returns false, so this client does not mark the error as handled.
		return false;
	}
}
