/*
 * Full-screen video player layout that joins the inflated controller views to a VideoView and a
 * StatusMonitor. Each setup or init runs attachPlayer, which inflates and binds the views once,
 * starts the status monitor and attaches the video view. When the video view reports ready
 * (onPluginReady or onPlayerBound), playerReady asks whichever browser callback is set for data,
 * and the browser answers with load or with setParams followed by start. Only one of the two
 * callback kinds is set at a time, and every browser-facing event tries playbackCallback first.
 * One Handler runs three runnables: the controller auto-hide, the volume ring hide, and a
 * once-a-second progress refresh started on prepare and removed on error, completion or stop.
 */
package com.qihoo.smart.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qihoo.media.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Full-screen native player of the browser: VideoView (player and its tips), the controller
 * (play/pause, seek bar, times, episodes, lock), the status bar (time, Wi-Fi, battery) and the
 * volume ring. The browser drives it either through setup/load (PlaybackCallback) or through
 * init/setParams/start (Callback).
 */
public class PlayerView extends RelativeLayout implements VideoView.VideoViewCallback, StatusMonitor.Listener {

    /** Run in the page when the player is left: shows the page's own play button again. */
    public static final String QUIT_SCRIPT = "(function(){var e=document.getElementById('_qihoo_yingshi_play_btn');e&&(e.style.display='')})();";
    /**
     * The same string under a second name.
     */
    public static final String EXIT_SCRIPT = QUIT_SCRIPT;

    /**
     * Milliseconds the controller stays up after the last interaction before hideControls runs.
     */
    private static final int HIDE_DELAY = 5000;

    /**
     * Browser side set by setup; besides 0-based episode positions from the series list,
     * onEpisodeChanged also gets exit codes, -1 for back and 0 for completion.
     */
    public interface PlaybackCallback {
        void onFinish();

        void onEpisodeChanged(int episode);

        void runScript(String script);
    }

    /**
     * Browser side set by init; onExit gets the same exit codes as well as series positions.
     */
    public interface Callback {
        void startPlay();

        void onExit(int code);

        void injectJs(String script);
    }

    private Activity activity;
    private PlaybackCallback playbackCallback;
    private Callback callback;
    private final Handler handler = new Handler();
    private final StatusMonitor statusMonitor = new StatusMonitor();
    /**
     * Makes repeated setup or init calls reuse the views inflated the first time; onTouchEvent
     * also ignores touches until it is set.
     */
    private boolean initialized;

    private VideoView videoView;
    private View controls;
    private View topLayout;
    private View bottomLayout;
    private ImageView playPause;
    private ImageView lockButton;
    private SeekBar seekBar;
    private TextView timeCurrent;
    private TextView timeTotal;
    private TextView fileName;
    private TextView dateTime;
    private ImageView wifiState;
    private ImageView batteryLevel;
    private TextView seriesButton;
    private ListView seriesList;
    private GestureView gestureView;
    private final SeriesAdapter2 seriesAdapter = new SeriesAdapter2();

    /**
     * Segments of the current video; start returns early while this is null or empty.
     */
    private ArrayList<String> urls;
    /**
     * Here only its size counts, for the episode buttons; the list itself goes on to the video
     * view.
     */
    private ArrayList<Integer> indexes;
    private boolean autoStart = true;
    private boolean muted;
    /**
     * The state muteStream last applied to the music stream, so AudioManager is called only on a
     * change.
     */
    private boolean streamMuted;
    /**
     * Duration in ms given by the page, used until the video view reports a positive duration.
     */
    private int durationHint;
    /**
     * A live video gets a disabled seek bar in resetControls.
     */
    private boolean live;
    private boolean showControls = true;
    /**
     * While set, showControls raises the controller but hides both of its bars.
     */
    private boolean locked;
    private boolean addressBarVisible = true;

    public PlayerView(Context context) {
        super(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Sets the player up; once the player is bound, callback.onFinish asks for load(). */
    public void setup(Activity activity, int height, int width, PlaybackCallback callback) {
        this.playbackCallback = callback;
        // Clearing the other callback keeps events from reaching a browser side left over from an
        // earlier init.
        this.callback = null;
        attachPlayer(activity, height, width);
    }

    /** Sets the player up; once the player is bound, callback.startPlay asks for setParams/start. */
    public void init(Activity activity, int height, int width, Callback callback) {
        this.callback = callback;
        this.playbackCallback = null;
        attachPlayer(activity, height, width);
    }

    private void attachPlayer(Activity activity, int height, int width) {
        this.activity = activity;
        if (!initialized) {
            LayoutInflater.from(activity).inflate(R.layout.qh_fullscreen_layout, this);
            bindViews();
            initialized = true;
        }
        // The monitor is started on every call, not only on the first.
        statusMonitor.start(activity, this);
        videoView.attach(activity, this, this);
    }

    private void bindViews() {
        videoView = (VideoView) findViewById(R.id.video_view);
        controls = findViewById(R.id.ctrl_view);
        topLayout = findViewById(R.id.mediacontroller_top_layout);
        bottomLayout = findViewById(R.id.mediacontroller_bottom_layout);
        playPause = (ImageView) findViewById(R.id.mediacontroller_play_pause);
        lockButton = (ImageView) findViewById(R.id.mediacontroller_lock_btn);
        seekBar = (SeekBar) findViewById(R.id.mediacontroller_seekbar);
        timeCurrent = (TextView) findViewById(R.id.mediacontroller_time_current);
        timeTotal = (TextView) findViewById(R.id.mediacontroller_time_total);
        fileName = (TextView) findViewById(R.id.mediacontroller_file_name);
        dateTime = (TextView) findViewById(R.id.date_time);
        wifiState = (ImageView) findViewById(R.id.qh_lock_top_wifi_state);
        batteryLevel = (ImageView) findViewById(R.id.battery_level);
        seriesButton = (TextView) findViewById(R.id.mediacontroller_series);
        seriesList = (ListView) findViewById(R.id.video_series);
        gestureView = (GestureView) findViewById(R.id.gesture_volumn_state);
        seriesList.setAdapter(seriesAdapter);

        findViewById(R.id.mediacontroller_main_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                exit(-1);
            }
        });
        playPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles on the video view's own playing state, not on a local flag; showControls
                // then restarts the hide countdown.
                if (videoView.isPlaying()) {
                    pause();
                } else {
                    resume();
                }
                showControls();
            }
        });
        lockButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locking changes only the icon and which bars showControls reveals; the
                // controller layer itself stays visible.
                locked = !locked;
                lockButton.setImageResource(locked ? R.drawable.qh_mediacontroller_lock_selector
                        : R.drawable.qh_mediacontroller_unlock_selector);
                showControls();
            }
        });
        seriesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the list is open, hideControls leaves the controller up, so it stays until
                // an episode is picked or the list is toggled off.
                seriesList.setVisibility(seriesList.getVisibility() == VISIBLE ? GONE : VISIBLE);
                showControls();
            }
        });
        seriesAdapter.setOnSeriesClickListener(new SeriesAdapter2.OnSeriesClickListener() {
            @Override
            public void onSeriesClick(int position) {
                // position is the 0-based row, so the episode labelled 1 by setParams reports 0.
                seriesAdapter.setSelectedPosition(position);
                seriesAdapter.notifyDataSetChanged();
                seriesList.setVisibility(GONE);
                if (playbackCallback != null) {
                    playbackCallback.onEpisodeChanged(position);
                } else if (callback != null) {
                    callback.onExit(position);
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only drags update the label; progressUpdater writes it otherwise. Example: max
                // 1000, a 600000 ms video and progress 250 give 150000 ms, shown as 02:30.
                if (fromUser) {
                    timeCurrent.setText(formatTime(progress * duration() / bar.getMax()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Stops the auto-hide while dragging; onStopTrackingTouch posts it again through
                // showControls.
                handler.removeCallbacks(hideControls);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // The seek happens only on release, mapping progress back to ms with the same
                // formula.
                videoView.seekTo((int) (bar.getProgress() * duration() / bar.getMax()));
                showControls();
            }
        });
    }

    /** Plays urls (the segments of one video); indexes are the page's episodes, if any. */
    public void load(String videoUrl, ArrayList<String> urls, ArrayList<Integer> indexes, String title,
                     boolean autoStart, boolean muted, int duration, boolean isLive, boolean showControls) {
        setParams(videoUrl, urls, indexes, title, autoStart, muted, duration, isLive, showControls);
        start();
    }

    public void setParams(String videoUrl, ArrayList<String> urls, ArrayList<Integer> indexes, String title,
                          boolean autoStart, boolean muted, int duration, boolean isLive, boolean showControls) {
        // Only stores state and fills labels; nothing plays until start.
        this.urls = urls;
        this.indexes = indexes;
        this.autoStart = autoStart;
        this.muted = muted;
        this.durationHint = duration;
        this.live = isLive;
        this.showControls = showControls;
        fileName.setText(title);
        // Buttons are numbered by position from 1, not by the values in indexes; three indexes
        // give labels 1, 2 and 3, and a null list hides the button.
        ArrayList<String> items = new ArrayList<String>();
        if (indexes != null) {
            for (int i = 0; i < indexes.size(); i++) {
                items.add(String.valueOf(i + 1));
            }
        }
        seriesAdapter.setData(activity, items, -1);
        seriesAdapter.notifyDataSetChanged();
        seriesButton.setVisibility(items.isEmpty() ? GONE : VISIBLE);
    }

    /** Starts playing the urls of setParams. */
    public void start() {
        // Returns without effect when there are no segments or the video view's inner view is
        // null; onRetryClicked comes back through here.
        if (urls == null || urls.isEmpty() || videoView.getVideoView() == null) {
            return;
        }
        videoView.setDataSource(urls, indexes);
        videoView.startPlayback();
        // Mutes the music stream at once when the page asked for a muted video.
        muteStream(muted);
        resetControls();
    }

    public void resetControls() {
        // Clears the lock and progress for a new video; the total shows the page's hint until
        // onPrepared2 writes the reported duration.
        locked = false;
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        seekBar.setEnabled(!live);
        timeCurrent.setText(formatTime(0));
        timeTotal.setText(formatTime(durationHint));
        seriesList.setVisibility(GONE);
        if (showControls) {
            showControls();
        } else {
            controls.setVisibility(GONE);
        }
    }

    /** Lowers (true: the volume-down key) or raises the music volume one step and shows it on the volume ring. */
    public void adjustVolume(boolean down) {
        AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        am.adjustStreamVolume(AudioManager.STREAM_MUSIC, down ? AudioManager.ADJUST_LOWER : AudioManager.ADJUST_RAISE, 0);
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int vol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        // muted follows whether the volume reached zero; the next start or resume applies it to
        // the stream.
        muted = vol == 0;
        gestureView.setVolumnResource(muted ? R.drawable.qh_mediacontroller_gesture_mute
                : R.drawable.qh_mediacontroller_gesture_volumn);
        // The ring gets 360 × (fraction − 0.25): full volume gives 270, half gives 90, zero gives
        // -90; a max of 0 counts as fraction 0.
        gestureView.setVolumn((int) (360 * ((max > 0 ? (float) vol / max : 0f) - 0.25f)));
        gestureView.setVisibility(VISIBLE);
        handler.removeCallbacks(hideGesture);
        // Each key press pushes the ring's hide another 1.5 s out.
        handler.postDelayed(hideGesture, 1500);
    }

    public void pause() {
        videoView.stop();
        // Pausing always unmutes the stream; resume applies muted again.
        muteStream(false);
        playPause.setImageResource(R.drawable.qh_mediacontroller_play_selector);
    }

    public void resume() {
        videoView.start();
        muteStream(muted);
        playPause.setImageResource(R.drawable.qh_mediacontroller_pause_selector);
    }

    public void play() {
        resume();
    }

    /** Ends playback and the status updates. */
    public void stop() {
        // Both timers are removed before release, so progressUpdater no longer polls the released
        // video view.
        handler.removeCallbacks(progressUpdater);
        handler.removeCallbacks(hideControls);
        videoView.release();
        muteStream(false);
        statusMonitor.stop();
    }

    /** The music stream is muted only while a muted video plays. */
    private void muteStream(boolean mute) {
        if (mute != streamMuted) {
            AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            am.setStreamMute(AudioManager.STREAM_MUSIC, mute);
            streamMuted = mute;
        }
    }

    public void setAddressBarVisible(boolean visible) {
        addressBarVisible = visible;
        // The top bar shows only if the flag is set and the controller is currently up.
        topLayout.setVisibility(visible && controls.getVisibility() == VISIBLE ? VISIBLE : GONE);
    }

    private void exit(int code) {
        // -1 comes from the back buttons and 0 from completion; stop runs first, so playback and
        // timers end before the browser is told.
        stop();
        // The callbacks leave full screen and send QUIT_SCRIPT / EXIT_SCRIPT to the page.
        if (playbackCallback != null) {
            playbackCallback.onEpisodeChanged(code);
        } else if (callback != null) {
            callback.onExit(code);
        }
    }

    private long duration() {
        // Falls back to the page's hint while the view reports 0 or less, as before it is
        // prepared.
        long d = videoView.getDuration();
        return d > 0 ? d : durationHint;
    }

    private void showControls() {
        controls.setVisibility(VISIBLE);
        boolean bars = !locked;
        topLayout.setVisibility(bars && addressBarVisible ? VISIBLE : GONE);
        bottomLayout.setVisibility(bars ? VISIBLE : GONE);
        // Each call restarts the 5 s hide countdown.
        handler.removeCallbacks(hideControls);
        handler.postDelayed(hideControls, HIDE_DELAY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lift of a touch toggles the controller; returning true claims the whole
        // gesture, so ACTION_UP arrives here.
        if (event.getAction() == MotionEvent.ACTION_UP && initialized) {
            if (controls.getVisibility() == VISIBLE) {
                controls.setVisibility(GONE);
            } else {
                showControls();
            }
        }
        return true;
    }

    private final Runnable hideControls = new Runnable() {
        @Override
        public void run() {
            // Leaves the controller up while the episode list is open.
            if (seriesList.getVisibility() != VISIBLE) {
                controls.setVisibility(GONE);
            }
        }
    };

    private final Runnable hideGesture = new Runnable() {
        @Override
        public void run() {
            gestureView.setVisibility(GONE);
        }
    };

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            long d = duration();
            // Example: max 1000, d 600000 and a position of 150000 give progress 250; the buffered
            // position fills the secondary progress the same way.
            if (d > 0) {
                int max = seekBar.getMax();
                seekBar.setProgress((int) (videoView.getCurrentPosition() * max / d));
                seekBar.setSecondaryProgress((int) (videoView.getBufferredPosition() * max / d));
                timeCurrent.setText(formatTime(videoView.getCurrentPosition()));
                timeTotal.setText(formatTime(d));
            }
            // Reschedules itself every second, even while d is 0, until stop, an error or
            // completion removes it.
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Truncates to whole seconds; hours appear only from one hour up: 59999 ms is 00:59 and
     * 3725000 ms is 1:02:05.
     */
    static String formatTime(long ms) {
        long s = ms / 1000;
        if (s >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        }
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    /**
     * onPluginReady and onPlayerBound both end here, asking the browser for something to play.
     */
    private void playerReady() {
        if (playbackCallback != null) {
            playbackCallback.onFinish();
        } else if (callback != null) {
            callback.startPlay();
        }
    }

    // VideoView.VideoViewCallback

    @Override
    public void onDownloadStart() {
        controls.setVisibility(GONE);
    }

    @Override
    public void onPluginReady() {
        playerReady();
    }

    @Override
    public void onPluginFailed() {
        controls.setVisibility(GONE);
    }

    @Override
    public void onBackClicked() {
        exit(-1);
    }

    @Override
    public void onPlayError() {
        // Only stops progress polling; the retry button goes back through start.
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onPlaybackCompleted() {
        handler.removeCallbacks(progressUpdater);
        exit(0);
    }

    @Override
    public void onPlayerBound() {
        playerReady();
    }

    @Override
    public void onPrepared2() {
        // With autoStart off, the video is paused right after prepare, which also unmutes the
        // stream and shows the play icon.
        if (!autoStart) {
            pause();
        } else {
            playPause.setImageResource(R.drawable.qh_mediacontroller_pause_selector);
        }
        timeTotal.setText(formatTime(duration()));
        // Removing before posting keeps a second prepare from running two progress loops.
        handler.removeCallbacks(progressUpdater);
        handler.post(progressUpdater);
    }

    @Override
    public void onRetryClicked() {
        start();
    }

    // StatusMonitor.Listener

    @Override
    public void onTimeChanged(String time) {
        dateTime.setText(time);
    }

    @Override
    public void onSignalLevelChanged(int level) {
        wifiState.setImageLevel(level);
    }

    @Override
    public void onBatteryChanged(int level) {
        // A negative battery level shows as 0.
        batteryLevel.setImageLevel(Math.max(level, 0));
    }
}
