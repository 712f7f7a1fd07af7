/*
 * Playback overlay that wraps a player view and its status layers: a loading bridge, a buffering
 * indicator, a network-failure panel and a skip-ad button. attach() must run first: it inflates
 * the overlay and binds views and listeners. If the plugin is present it then sets up the player
 * at once; otherwise it downloads the plugin, which reports through ProgressListener and ends in
 * onDownloadSuccess or onDownloadFailed on mainHandler. Once initPlayer has bound the player, the
 * PlayerControl methods delegate to videoView, and player events toggle the overlay layers and are
 * forwarded to the VideoViewCallback. The static PluginState.loaded flag is shared, and
 * QMediaPlayer.staticInit is skipped once it is set.
 */
package com.qihoo.smart.videoplayer;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.media.R;
import com.qihoo.qplayer.QMediaPlayer;
import com.qihoo.smart.common.util.NetworkChecker;
import com.qihoo.smart.mediaplayer.view.QihooVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class VideoView extends RelativeLayout implements ProgressListener, PlayerControl {
	/**
	 * Host notifications. onDownloadStart is followed by onPluginReady or onPluginFailed, and
	 * onPlayerBound fires only after videoView exists, which startPlayback and most control
	 * methods need.
	 */
	public interface VideoViewCallback {
		public void onDownloadStart();
		
		public void onPluginReady();
		
		public void onPluginFailed();
	
		public void onBackClicked();

		public void onPlayError();

		public void onPlaybackCompleted();

		public void onPlayerBound();
		
		public void onPrepared2();
		
		public void onRetryClicked();
	}
	
	/**
	 * Every handler dereferences this without a null check, so attach must receive a non-null
	 * callback.
	 */
	VideoViewCallback callback = null;
	/**
	 * Used only for the delayed slow-loading text in startPlayback; download results go through
	 * mainHandler instead.
	 */
	private Handler handler = new Handler();
	private Context context = null;
	private View parentView = null;
	public ViewStub playerStub;
	// 播放器
	public QihooVideoView videoView = null;
	private ViewStub bufferingStub;
	private TextView speedText;
	private TextView progressText;
	private View bridgeView;
	// 加载提示
	private TextView loadingPercent;
	private TextView loadingRate;
	// 加载失败
	private View networkFailView;
	private ImageView failImage;
	private TextView failRefresh;
	private ImageView skipAdButton;

	/**
	 * Both are set only when the plugin is missing, and the retry listener reuses them to restart
	 * the same download.
	 */
	private String downloadUrl = "";
	private String localPath = "";
	private FileDownloader downloader = new FileDownloader(this);
	/**
	 * Written by onDownloadProgress and read later by updatePercent when the posted runnable runs.
	 */
	private int percent = 0;
	private ArrayList<String> dataSource = null;
	/**
	 * Cached from the player in onPrepared; stays 0 until then, and attach resets it.
	 */
	private long duration = 0;

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void attach(Context context, View parent, VideoViewCallback callback) {
		this.context = context;
		this.parentView = parent;
		this.callback = callback;
		LayoutInflater.from(this.context).inflate(R.layout.qh_video_view_tip, this);

		duration = 0;
		bindViews();
		bindClickListeners();
		bridgeView.setVisibility(View.VISIBLE);

		// A valid library is initialized here only if no earlier call has already set
		// PluginState.loaded.
		if (NetworkChecker.isPluginReady(this.context, "")) {
			if (!PluginState.loaded && NetworkChecker.isLibraryValid()) {
				QMediaPlayer.staticInit();
				PluginState.loaded = true;
			}
			initPlayer();
		} else {
			// The archive is saved next to the app files directory, then unzipped into
			// NetworkChecker.pluginDir and deleted on both success and failure.
			localPath = this.context.getFilesDir().getParent() + "/video.so";
			String plugin = "armeabi" + NetworkChecker.getAbiSuffix();
			downloadUrl = String.format("http://plugins.example/player/%s.zip", plugin);
			downloader.startDownload(downloadUrl, localPath);
			bridgeView.setVisibility(View.VISIBLE);
			loadingPercent.setText("正在下载播放器插件");
			this.callback.onDownloadStart();
		}
	}

	/**
	 * The buffering stub is inflated at once so its text views can be found. A ViewStub inflates
	 * only while it is still in the hierarchy, so a second bind on this instance would throw.
	 */
	private void bindViews() {
		bufferingStub = (ViewStub) findViewById(R.id.buffering_stub);
		bufferingStub.inflate();
		bufferingStub.setVisibility(View.INVISIBLE);
		speedText = (TextView) findViewById(R.id.mediaplayer_bufferingview_text_speed);
		progressText = (TextView) findViewById(R.id.mediaplayer_bufferingview_text_pro);
		bridgeView = findViewById(R.id.bridge_view);
		loadingPercent = (TextView) findViewById(R.id.loading_percent);
		loadingRate = (TextView) findViewById(R.id.loading_rate);
		networkFailView = findViewById(R.id.network_fail_view);
		failImage = (ImageView) findViewById(R.id.loading_network_fail_img);
		failRefresh = (TextView) findViewById(R.id.loading_network_fail_refresh);
		skipAdButton = (ImageView) findViewById(R.id.mediacontroller_skip_ad_btn);
	}

	private void bindClickListeners() {
		// If the plugin is loaded, recovery is left to the host; otherwise the saved download is
		// restarted and the bridge shows download progress again.
		OnClickListener retryListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				bridgeView.setVisibility(View.VISIBLE);
				networkFailView.setVisibility(View.GONE);
				if (PluginState.loaded) {
					callback.onRetryClicked();
				} else {
					downloader.startDownload(downloadUrl, localPath);
					callback.onDownloadStart();
					bridgeView.setVisibility(View.VISIBLE);
					loadingPercent.setText("正在下载播放器插件");
				}
			}
		};
		
		failImage.setOnClickListener(retryListener);
		failRefresh.setOnClickListener(retryListener);

		skipAdButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Seeks to the cached duration, which is the end of the current item. If clicked
				// before onPrepared, duration is still 0 and the seek goes to the start.
				videoView.seekTo((int) duration);
				skipAdButton.setVisibility(View.INVISIBLE);
			}
		});
		
		bridgeView.findViewById(R.id.mediacontroller_bridge_back).setOnClickListener(
		        new OnClickListener() {
			        @Override
			        public void onClick(View v) {
				        callback.onBackClicked();
			        }
		        });

		networkFailView.findViewById(R.id.mediacontroller_fail_back).setOnClickListener(
		        new OnClickListener() {
			        @Override
			        public void onClick(View v) {
				        callback.onBackClicked();
			        }
		        });
	}

	/**
	 * The player stub is looked up in parentView, not in this overlay. The listeners are attached
	 * before onPlayerBound so that no player event is missed once the host starts playback.
	 */
	private void initPlayer() {
		playerStub = (ViewStub) parentView.findViewById(R.id.qh_player_view_stub);
		playerStub.inflate();
		videoView = (QihooVideoView) parentView.findViewById(R.id.surface_view);
		videoView.requestFocus();
		videoView.setOnInfoListener(infoListener);
		videoView.setOnPreparedListener(preparedListener);
		videoView.setOnCompletetionListener(completionListener);
		videoView.setOnErrorListener(errorListener);
		videoView.setOnBufferListener(bufferingListener);
		callback.onPlayerBound();
	}

	private Handler mainHandler = new Handler();
	private Runnable onDownloadSuccess = new Runnable() {
		@Override
		public void run() {
			loadingPercent.setText("下载视频插件成功");
			loadingRate.setText("");
			// A return of 0 is the only value treated as a successful unzip, and staticInit then
			// also requires a valid library.
			int ret = PlayerUtils.unzip(localPath, NetworkChecker.pluginDir);
			if (ret == 0 && !PluginState.loaded && NetworkChecker.isLibraryValid()) {
				QMediaPlayer.staticInit();
				PluginState.loaded = true;
			}
			if (PluginState.loaded) {
				initPlayer();
				loadingPercent.setText("");
				bridgeView.setVisibility(View.GONE);
				callback.onPluginReady();
			} else {
				loadingPercent.setText("加载视频插件失败!");
			}
			File file = new File(localPath);
			if (file.exists()) {
				file.delete();
			}
		}
	};
	private Runnable updatePercent = new Runnable() {
		@Override
		public void run() {
			loadingRate.setText(String.format("%d%%", percent));
		}
	};
	private Runnable onDownloadFailed = new Runnable() {
		@Override
		public void run() {
			loadingPercent.setText("下载视频插件失败!");
			loadingRate.setText("");
			File file = new File(localPath);
			if (file.exists()) {
				file.delete();
			}
			bridgeView.setVisibility(View.GONE);
			bufferingStub.setVisibility(View.INVISIBLE);
			networkFailView.setVisibility(View.VISIBLE);
			callback.onPluginFailed();
		}
	};

	@Override
	public void onDownloadProgress(long taskId, int downloaded, int total, int status) {
		if (total > 0) {
			// The 100L promotes the product to long so large sizes do not overflow int; for
			// example, 512 of 2048 gives 51200 / 2048 = 25.
			percent = (int) (downloaded * 100L / total);
			// The percent is posted to mainHandler so the label update runs on the thread whose
			// looper the handler was created on.
			mainHandler.post(updatePercent);
		}
	}

	@Override
	public void onStatusChanged(long taskId, int status) {
		
		// Any status other than STATUS_SUCCESSFUL takes the failure path, which removes the
		// archive and shows the failure panel.
		if (DownloadManager.STATUS_SUCCESSFUL == status) {
			mainHandler.post(onDownloadSuccess);
		} else {
			mainHandler.post(onDownloadFailed);
		}
	}

	private QMediaPlayer.OnPreparedListener preparedListener = new QMediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(QMediaPlayer mp) {
			bridgeView.setVisibility(View.INVISIBLE);
			// Caching the duration here is what getDuration and the skip-ad seek rely on.
			duration = videoView.getDuration();
            callback.onPrepared2();
		}
	};

	private QMediaPlayer.OnInfoListener infoListener = new QMediaPlayer.OnInfoListener() {
		@Override
		public void onInfo(QMediaPlayer mp, Object args) {
			Log.e("VideoView", String.format("OnInfo: %s", args.toString()));
		}
	};

	private QMediaPlayer.OnCompletionListener completionListener = new QMediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(QMediaPlayer mp) {
			bridgeView.setVisibility(View.VISIBLE);
            callback.onPlaybackCompleted();
		}
	};

	private QMediaPlayer.OnBufferingUpdateListener bufferingListener = new QMediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(QMediaPlayer mp, int percent) {
			String progress = String.format(Locale.CHINA, "正在缓存 %d%%", percent);
			// The indicator is shown at 0 and hidden at 100. Values in between keep the current
			// visibility and only refresh the text.
			if (percent == 0) {
				bufferingStub.setVisibility(View.VISIBLE);
			} else if (100 == percent) {
				bufferingStub.setVisibility(View.INVISIBLE);
			}
			progressText.setText(progress);
		}
	};

	private QMediaPlayer.OnErrorListener errorListener = new QMediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(QMediaPlayer mp, int category, Object args) {
			bridgeView.setVisibility(View.GONE);
			bufferingStub.setVisibility(View.INVISIBLE);
			networkFailView.setVisibility(View.VISIBLE);
			callback.onPlayError();
			// Returning true reports the error as handled after the failure panel is shown.
			return true;
		}
	};

	@Override
	public void setDataSource(ArrayList<String> data, ArrayList<Integer> ids) {
		// ids are ignored; the list is only stored and passed to the player in startPlayback.
		dataSource = data;
	}

	@Override
	public void startPlayback() {
		((TextView) bridgeView.findViewById(R.id.loading)).setText(
		        getResources().getString(R.string.qh_video_loading));
        bridgeView.setVisibility(View.VISIBLE);
        videoView.setKeepScreenOn(true);
		// The surface is cleaned before the new source is set.
		QMediaPlayer.cleanSurface();
        // Sets the player cache limit to 10 * 1024 * 1024 = 10,485,760.
        videoView.setMaxCacheSize(10 * 1024 * 1024);
		videoView.setDataSource(dataSource);
		// After 3000 ms the loading text switches to the slow-loading message, whether or not
		// playback has started. The bridge itself is hidden separately by onPrepared.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				((TextView) bridgeView.findViewById(R.id.loading)).setText(getResources().getString(R.string.qh_video_loading_slow));
			}
		}, 3000);
	}
	
	public QihooVideoView getVideoView() {
		return videoView;
	}
	
	@Override
	public void release() {
        // The null guard lets release run safely even when the plugin never loaded and initPlayer
        // was never called.
        if (videoView != null) {
            videoView.stopPlayback();
			QMediaPlayer.cleanSurface();
        }
	}
	@Override
	public void stop() {
		// This pauses rather than stops, so start() can resume from the same position.
		if (videoView != null) {
			videoView.pause();
		}
	}

	@Override
	public void start() {
        if (videoView != null) {
		    videoView.start();
        }
	}

	@Override
	public void pause() {
		// Pauses only while playing; otherwise nothing happens.
		if (videoView != null && videoView.isPlaying()) {
			videoView.pause();
		}
	}

	@Override
	public long getDuration() {
		// Returns the value cached in onPrepared, not a live query, so it is 0 before the player
		// is prepared.
		return duration;
	}

	@Override
	public int getCurrentPosition() {
		// Unlike start, stop and pause, this and the methods below have no null guard and need
		// initPlayer to have run.
		return videoView.getCurrentPosition();
	}

	@Override
	public int getBufferredPosition() {
		return videoView.getBufferredPosition();
	}

	@Override
	public boolean isPlaying() {
		return videoView.isPlaying();
	}

	@Override
	public void seekTo(int pos) {
		videoView.seekTo(pos);
	}

	public boolean isNetworkFailShown() {
		// Lets the host check whether the error or failure state is currently on screen.
		return (networkFailView.getVisibility() == View.VISIBLE);
	}
	
	public void setSkipAdVisible(boolean visible) {
		skipAdButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void setLoadingStatus(boolean isLoading) {
		// Passing false does not simply hide the loading state; it hides the bridge and shows the
		// network-failure panel.
		if (isLoading) {
			bridgeView.setVisibility(View.VISIBLE);
			bufferingStub.setVisibility(View.INVISIBLE);
			networkFailView.setVisibility(View.GONE);
		} else {
			bridgeView.setVisibility(View.GONE);
			bufferingStub.setVisibility(View.INVISIBLE);
			networkFailView.setVisibility(View.VISIBLE);
		}
	}
}
