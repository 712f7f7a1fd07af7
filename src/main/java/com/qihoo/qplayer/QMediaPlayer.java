/*
 * Wraps a native media engine in a Java state machine modeled on the platform MediaPlayer
 * lifecycle, keeping the current lifecycle state in mStates. Callers construct a player, set a
 * path, URI or segment list, then call prepareAsync, which builds a source string through
 * PlaySource and hands it to the native side. The native side reports back through
 * postEventFromNative, which queues messages on an EventHandler bound to a Looper. The handler
 * moves the state on (prepared, completion, seekComplete, error) and runs the registered
 * listeners. A stream error while connected starts a reload: the player seeks back to the last
 * position and resumes start or pause once that seek completes, using mReloading, mTargetStates
 * and mCurrentMsec. The native side also asks for an AudioTrack, which this class creates and then
 * pauses, flushes or plays in step with the lifecycle.
 */
package com.qihoo.qplayer;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.qihoo.smart.base.util.ConnectionChecker;
import com.qihoo.smart.base.util.LibraryLoader;
import com.qihoo.smart.base.util.Logger;
import com.qihoo.smart.base.util.NetworkChecker;
import com.qihoo.smart.base.util.PlaySource;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QMediaPlayer {
    /**
     * EventHandler drops every queued event while this is 0, so events that arrive after the
     * native player is gone are ignored.
     */
    private int mNativeContext;
    private EventHandler mEventHandler;
    protected States mStates;
    private final int SDK_VERSION = Build.VERSION.SDK_INT;
    /**
     * Static, so one value is shared by all players; each non-static constructor resets it to 4.
     */
    private static int mSurfaceImageFormat = 0;
    /**
     * Set when a native seek is issued and cleared by seekComplete or error. While true,
     * getCurrentPosition reports mSeekMsec and seekTo ignores further requests.
     */
    private boolean mIsSeeking = false;
    /**
     * Native position sampled just after _seekTo. getCurrentPosition substitutes mSeekMsec while
     * the engine still reports this stale value.
     */
    private int mSeekLastPos;
    /**
     * True from reload until the resulting seek completes or an error arrives. During that time
     * start and pause only record mTargetStates.
     */
    private boolean mReloading = false;
    /**
     * State that seekComplete applies when a reload finishes: Paused leads to pause(), and any
     * other value, including null, leads to start().
     */
    protected States mTargetStates;
    /**
     * Position saved on MEDIA_STREAM_ERROR. reload seeks back to it and then sets it to 0.
     */
    private int mCurrentMsec;
    /**
     * Only replaced when a non-null map is passed in; reset leaves it as it is, so headers carry
     * over to the next source unless they are replaced.
     */
    private Map<String, String> mHeaders;
    /**
     * Created on MEDIA_AUDIO_OPEN and handed to native through audioTrackReady; release frees it.
     */
    private AudioTrack mAudio = null;
    protected Context mContext;

    /**
     * Single-source location. internalPrepareAsync prefers it over mSegments when it is not empty.
     */
    protected String mPath;

    /**
     * Segment list used only when mPath is empty; mOffset picks the starting index inside it.
     */
    private String[] mSegments;

    private int mOffset;

    /**
     * Target of the latest seek. getCurrentPosition returns it while a seek is pending or while
     * the engine still reports the pre-seek position.
     */
    private int mSeekMsec;

    /**
     * Source string built by PlaySource and last passed to _setDataSource.
     */
    private String mJsonStr = "";

    private static final String CLASS_NAME = "QMediaPlayer";
    /**
     * Values of msg.what posted by the native side; EventHandler only acts on the codes that have
     * a case in its switch.
     */
    private static final int MEDIA_NOP = 0;
    private static final int MEDIA_PREPARED = 1;
    private static final int MEDIA_PLAYBACK_COMPLETE = 2;
    private static final int MEDIA_BUFFERING_UPDATE = 3;
    private static final int MEDIA_SEEK_COMPLETE = 4;
    private static final int MEDIA_SET_VIDEO_SIZE = 5;
    private static final int MEDIA_ERROR = 100;
    private static final int MEDIA_INFO = 200;
    private static final int MEDIA_TIMED_TEXT = 99;

    /**
     * Public codes given to OnErrorListener as the what argument; error() translates the internal
     * categories below into these.
     */
    public static class ErrorCode {
    	/**
         * 请求失败
         */
        public final static int ERROR_REQUEST_FAILED = 0;


        /**
         * 播放状态不对
         */

        public final static int ERROR_STATE = 1;


        /**
         * 拉流问题,可能断网
         */
        public final static int ERROR_STREAM = 3;
        /**
         * 创建surface 失败
         */
        public final static int ERROR_LOCK_SURFACE = 4;
        /**
         * surface为空。
         */
        public final static int ERROR_SURFACE = 5;

        /**
         * 暂未定义
         */
        public final static int ERROR_UNKNOWN = 6;

    }

    /**
     * Internal error categories passed from EventHandler to error(). They reuse small numbers with
     * meanings that differ from ErrorCode, so they must not be passed to listeners directly.
     */
    private static final int ERROR_REQUEST = 0;
    private static final int ERROR_STREAM = 1;
    private static final int ERROR_SURFACE = 2;
    private static final int ERROR_LOCK_SURFACE = 3;
    /**
     * Extended native event codes in the 1000 range. Audio pause, stop and play events have no
     * effect in the handler.
     */
    private static final int MEDIA_LOCK_SURFACE_ERROR = 1011;
    private static final int MEDIA_SURFACE_ERROR = 1010;
    private static final int MEDIA_STREAM_ERROR = 1009;
    private static final int MEDIA_STREAM_END = 1007;
    private static final int MEDIA_BUFFING_END = 1006;
    private static final int MEDIA_BUFFING_BEGIN = 1005;
    private static final int MEDIA_AUDIO_OPEN = 1004;
    private static final int MEDIA_AUDIO_FLUSH = 1003;
    private static final int MEDIA_AUDIO_PLAY = 1002;
    private static final int MEDIA_AUDIO_STOP = 1001;
    private static final int MEDIA_AUDIO_PAUSE = 1000;

    /**
     * Callbacks that run on the EventHandler's looper thread; release sets all of them to null.
     */
    protected OnPreparedListener mOnPreparedListener;
    protected OnCompletionListener mOnCompletionListener;
    protected OnSeekCompleteListener mOnSeekCompleteListener;
    protected OnErrorListener mOnErrorListener;
    protected OnBufferingUpdateListener mOnBufferingUpdateListener;
    protected OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    protected OnGetTimeListener mOnGetTimeListener;
    protected OnInfoListener mOnInfoListener;

    /**
     * Receives the messages queued by postEventFromNative and sends each one to the matching
     * QMediaPlayer method on the looper thread, using arg1, arg2 and obj exactly as the native
     * side posted them.
     */
    private class EventHandler extends Handler {
        private QMediaPlayer mMediaPlayer = null;
        private static final String CLASS_NAME = "EventHandler";

        public EventHandler(Looper looper, QMediaPlayer player) {
            super(looper);
            mMediaPlayer = player;
        }

        @Override
        public void handleMessage(Message msg) {
            Logger.info(CLASS_NAME, "handleMessage", "msg what is " + msg.what);

            // Guards against events that were queued before the native player went away.
            if (mMediaPlayer.mNativeContext == 0) {
                Logger.info(CLASS_NAME, "handleMessage",
                        "mediaplayer went away with unhandled events");
                return;
            }
            switch (msg.what) {
                case QMediaPlayer.MEDIA_PREPARED:
                    Logger.info(CLASS_NAME, "handleMessage", "MEDIA_PREPARED。");
                    QMediaPlayer.this.prepared();
                    return;

                case QMediaPlayer.MEDIA_PLAYBACK_COMPLETE:
                    Logger.info(CLASS_NAME, "handleMessage", "MEDIA_PLAYBACK_COMPLETE。");
                    QMediaPlayer.this.completion();

                    return;

                case QMediaPlayer.MEDIA_BUFFERING_UPDATE:
                    Logger.info(CLASS_NAME, "handleMessage", "MEDIA_BUFFERING_UPDATE。");
                    QMediaPlayer.this.bufferingUpdate(msg.arg1, msg.arg2);
                    return;
                case QMediaPlayer.MEDIA_SEEK_COMPLETE:
                    Logger.info(CLASS_NAME, "handleMessage", "MEDIA_SEEK_COMPLETE。");
                    QMediaPlayer.this.seekComplete();
                    return;
                case QMediaPlayer.MEDIA_ERROR:
                    Logger.info(CLASS_NAME, "handleMessage",
                            "MEDIA_ERROR。 msg.arg1 = " + msg.arg1 + ", msg.arg2 = "
                                    + msg.arg2);
                    // For plain MEDIA_ERROR only arg2 and obj are passed on; arg1 is only logged.
                    QMediaPlayer.this.error(ERROR_REQUEST, msg.arg2, msg.obj);

                    return;

                case QMediaPlayer.MEDIA_SET_VIDEO_SIZE:
                    Logger.info(CLASS_NAME, "handleMessage", "MEDIA_SET_VIDEO_SIZE。");

                    int width = msg.arg1;
                    int height = msg.arg2;
                    QMediaPlayer.this.videoSizeChanged(width, height);
                    return;

                case QMediaPlayer.MEDIA_STREAM_END:
                    Logger.info(CLASS_NAME, "handleMessage", "MEDIA_STREAM_END。 ");

                    QMediaPlayer.this.streamEnd();
                    return;
                case QMediaPlayer.MEDIA_AUDIO_PAUSE:

                    return;
                case QMediaPlayer.MEDIA_AUDIO_FLUSH:
                    Logger.info(CLASS_NAME, "handleMessage", "MEDIA_AUDIO_FLUSH。");

                    QMediaPlayer.this.audioFlush();
                    return;
                case QMediaPlayer.MEDIA_AUDIO_OPEN:
                    Logger.info(CLASS_NAME, "handleMessage", "MEDIA_AUDIO_OPEN。");

                    int sampleRate = msg.arg1;
                    int channels = msg.arg2;
                    QMediaPlayer.this.newAudioTrack(sampleRate, channels);
                    return;

                case QMediaPlayer.MEDIA_BUFFING_BEGIN:
                    Logger.info(CLASS_NAME, "handleMessage", "MEDIA_BUFFING_BEGIN。");
                    // The start and end of buffering are turned into 0 and 100 percent updates;
                    // the native arg1 is not used for these two events.
                    QMediaPlayer.this.bufferingUpdate(0, msg.arg2);
                    return;

                case QMediaPlayer.MEDIA_BUFFING_END:
                    Logger.info(CLASS_NAME, "handleMessage", "MEDIA_BUFFING_END。");
                    QMediaPlayer.this.bufferingUpdate(100, msg.arg2);
                    return;

                case QMediaPlayer.MEDIA_STREAM_ERROR:
                    Logger.info(CLASS_NAME, "handleMessage",
                            "MEDIA_STREAM_ERROR。 msg.arg1 = " + msg.arg1 + ", msg.arg2 = " + msg.arg2);
                    // Saves the position before error() runs, so that a reload on a live
                    // connection can seek back to it. If a seek is pending, the saved value is the
                    // seek target.
                    QMediaPlayer.this.mCurrentMsec = QMediaPlayer.this.getCurrentPosition();
                    Logger.info(CLASS_NAME, "handleMessage",
                            "MEDIA_STREAM_ERROR。mCurrentMsec = " + mCurrentMsec);
                    QMediaPlayer.this.error(ERROR_STREAM, msg.arg2, msg.obj);
                    return;

                case QMediaPlayer.MEDIA_SURFACE_ERROR:
                    Logger.info(CLASS_NAME, "handleMessage",
                            "MEDIA_SURFACE_ERROR。 msg.arg1 = " + msg.arg1 + ", msg.arg2 = " + msg.arg2);

                    QMediaPlayer.this.error(ERROR_SURFACE, msg.arg2, msg.obj);
                    return;

                case QMediaPlayer.MEDIA_LOCK_SURFACE_ERROR:
                    Logger.info(CLASS_NAME, "handleMessage",
                            "MEDIA_LOCK_SURFACE_ERROR。 msg.arg1 = " + msg.arg1 + ", msg.arg2 = "
                                    + msg.arg2);

                    QMediaPlayer.this.error(ERROR_LOCK_SURFACE, msg.arg2, msg.obj);
                    return;

                case QMediaPlayer.MEDIA_AUDIO_STOP:
                    return;
            }
        }
    }

    /**
     * Only creates the handler and the initial state: it skips library loading, render selection
     * and native_setup.
     */
    @Deprecated
    public QMediaPlayer(Context context, Object keepForOldVersion) {
        createEventHandler();
        mContext = context.getApplicationContext();
        mStates = States.Idle;
        setSurfaceImageFormat(4);
    }

    public QMediaPlayer(Context context) {
    	// The native library is loaded only when NetworkChecker.check accepts the context.
    	if(NetworkChecker.check(context, "")) {
    		LibraryLoader.load();
    	}
        createEventHandler();
        // The native render flag is turned on for every device except one manufacturer string and
        // one model string.
        if (!"motorola".equals(Build.MANUFACTURER) && !Build.MODEL.equals("X909")) {
            native_setrender(true);
        } else {
            native_setrender(false);
        }
        // A weak reference is passed so that postEventFromNative can find the player without the
        // native side keeping it alive; once the player is collected, events are dropped.
        native_setup(new WeakReference<QMediaPlayer>(this));
        mContext = context.getApplicationContext();
        mStates = States.Idle;
        setSurfaceImageFormat(4);
    }

    @Deprecated
    public QMediaPlayer(Context context, boolean enableOpenGL) {
        if(NetworkChecker.check(context, "")) {
    		LibraryLoader.load();
    	}
        Logger.info(CLASS_NAME, "QMediaPlayer", "enableOpenGL = " + enableOpenGL);

        createEventHandler();
        if (enableOpenGL) {
            if (!"motorola".equals(Build.MANUFACTURER) && !Build.MODEL.equals("X909")) {
                native_setrender(true);
            } else {
                native_setrender(false);
            }
        } else {
            native_setrender(false);
        }
        native_setup(new WeakReference<QMediaPlayer>(this));
        mContext = context.getApplicationContext();
        mStates = States.Idle;
        setSurfaceImageFormat(4);
    }

    /**
     * Initializes the native layer with empty package, library and data directories and the device
     * SDK level.
     */
    public static void staticInit() {
    	int version = Build.VERSION.SDK_INT;
        Logger.info(CLASS_NAME, "static", "version = " + version);
        native_init("", "", "", version);
    }


    public static boolean isSupport() {
    	return NetworkChecker.isSupported();
    }

    /**
     * Prefers the calling thread's Looper, so callbacks arrive on the thread that built the
     * player, and falls back to the main Looper. With neither, mEventHandler stays null and
     * postEventFromNative discards all events.
     */
    private void createEventHandler() {
        Looper looper = Looper.myLooper();
        if (looper != null) {
            Logger.info(CLASS_NAME, "createEventHandler", "Use current Thread Looper...");
            mEventHandler = new EventHandler(looper, this);
        } else {
            looper = Looper.getMainLooper();
            if (looper != null) {
                Logger.info(CLASS_NAME, "createEventHandler", "Use Main Thread Looper...");
                mEventHandler = new EventHandler(looper, this);
            } else {
                Logger.error(CLASS_NAME, "createEventHandler", "create mEventHandler from null");
                mEventHandler = null;
            }
        }
    }


    public boolean isHardDecoding() {
        return isUseHardware();
    }

    /**
     * 开关硬件解码功能
     * @param enable 是否开启硬件解码
     */
    public void enableHardDecode(boolean enable) {
        setHWAccelerate(enable);
    }

    /**
     * Static: the surface goes to the native layer without being tied to any player instance. A
     * null holder or a holder without a surface is ignored.
     */
    public static void setDisplay(SurfaceHolder surfaceHolder) {
        Logger.info(CLASS_NAME, "setDisplay",
                "surfaceHolder is null = " + (surfaceHolder == null));

        if ((surfaceHolder != null) && (surfaceHolder.getSurface() != null)) {
            _setVideoSurface(surfaceHolder.getSurface());
        }
    }

    public static void setSurface(Surface surface) {
        Logger.info(CLASS_NAME, "setSurface", "surface is null = " + (surface == null));
        if (surface != null) {
            _setVideoSurface(surface);
        }
    }

    public void setDataSource(Context context, Uri uri) {
        Logger.info(CLASS_NAME, "setDataSource", "uri = " + uri);

        setDataSource(context, uri, null);
    }

    public void setDataSource(Context context, Uri uri, Map<String, String> headers) {
        Logger.info(CLASS_NAME, "setDataSource", "uri = " + uri + " headers = " + headers);

        String scheme = uri.getScheme();
        if ((scheme == null) || (scheme.equals("file"))) {
            setDataSource(uri.getPath());
            return;
        }

        setDataSource(uri.toString(), headers);
    }

    public void setDataSource(String path) {
        Logger.info(CLASS_NAME, "setDataSource", "path = " + path);

        setDataSource(path, null);
    }

    /**
     * An empty path throws. Outside Idle the call only logs and changes nothing; from Idle it
     * stores the source and moves to Initialized.
     */
    public void setDataSource(String path, Map<String, String> headers) {
        Logger.info(CLASS_NAME, "setDataSource", "path = " + path + " headers = " + headers);

        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException();
        }
        if (mStates == States.Idle) {
            Uri uri = Uri.parse(path);
            // A "file" scheme is stripped here as well, so either entry point stores a plain
            // filesystem path.
            mPath = "file".equals(uri.getScheme()) ? uri.getPath() : path;
            if (headers != null) {
                mHeaders = headers;
            }
            mStates = States.Initialized;
            return;
        }
        Logger.info(CLASS_NAME, "setDataSource", new IllegalStateException(mStates.toString()));
    }


    /**
     * Accepts offset only in 0 to length-1; a three-element array allows 0, 1 or 2. As with the
     * single-path form, a call outside Idle only logs.
     */
    public void setDataSource(String[] segments, int offset, Map<String, String> headers) {
    	Logger.info(CLASS_NAME, "setDataSegments", "segments = " + segments[0] + ", offset = " + offset + ", headers = " + headers);

    	if (mStates == States.Idle) {
    		if(segments == null || segments.length <= 0) {
    			throw new IllegalArgumentException("segments illegal");
    		} else if(segments.length - 1 < offset || offset < 0) {
    			throw new IllegalArgumentException("offset illegalArgument");
    		}
    		mSegments = segments;
    		mOffset = offset;
            if (headers != null) {
                mHeaders = headers;
            }
            mStates = States.Initialized;
            return;
    	}
    	Logger.info(CLASS_NAME, "setDataSource", new IllegalStateException(mStates.toString()));
    }

    public void setDataSource(String[] segments, int offset) {
    	Logger.info(CLASS_NAME, "setDataSegments", "segments = " + segments[0] + " offset = " + offset);
    	this.setDataSource(segments, offset, null);
    }

    public void setDataSource(String[] segments) {
    	Logger.info(CLASS_NAME, "setDataSegments", "segments = " + segments);
    	this.setDataSource(segments, 0, null);
    }

    /**
     * keys and values are null, so mHeaders reach the native side only through the string
     * PlaySource.build produced.
     */
    protected void internalSetDataSource(String path){
    	Logger.info(CLASS_NAME, "internalSetDataSource", "path = " + path);
    	this.mJsonStr = path;
		this._setDataSource(mJsonStr, null, null);
    }

    /**
     * Throws only when there is neither a path nor a segment array; all state checks happen in
     * internalPrepareAsync.
     */
    public void prepareAsync() {
        Logger.info(CLASS_NAME, "prepareAsync", "......");

        if(!(TextUtils.isEmpty(mPath) && mSegments == null)) {
        	internalPrepareAsync();
        } else {
        	Logger.info(CLASS_NAME, "prepareAsync", new IllegalArgumentException("source path illegalArgument"));
        	throw new IllegalArgumentException("source path illegalArgument");
        }
    }

    /**
     * Allowed from Initialized or Stopped, so a stopped player can be prepared again with the same
     * stored source. Every failure path sets Error and reports ERROR_REQUEST_FAILED instead of
     * throwing. Success moves to Preparing, and the later MEDIA_PREPARED event moves on to
     * Prepared.
     */
    private void internalPrepareAsync() {
    	Logger.info(CLASS_NAME, "internalPrepareAsync", ".......");
    	String jsonStr = "";
        if (mStates != States.Initialized && mStates != States.Stopped) {
            Logger.info(CLASS_NAME, "internalPrepareAsync", new IllegalStateException(mStates.toString()));
            throw new IllegalStateException(mStates.toString());
        }
        try {
	        // mPath wins over mSegments when both are set.
	        if(!TextUtils.isEmpty(mPath)) {
	        	jsonStr = PlaySource.build(mPath, mHeaders);
	        } else if(mSegments != null && mSegments.length > 0){
	        	jsonStr = PlaySource.build(mSegments, mOffset, mHeaders);
	        } else {
	        	Logger.error(CLASS_NAME, "internalPrepareAsync", "video Path is empty!");
	        	stop();
	        	mStates = States.Error;
	        	if(this.mOnErrorListener != null) {
	        		this.mOnErrorListener.onError(this, ErrorCode.ERROR_REQUEST_FAILED, 0);
	        	}
	        	return;
	        }
        } catch(JSONException e) {
        	Logger.error(CLASS_NAME, "internalPrepareAsync", "video Path is empty!");
        	stop();
        	mStates = States.Error;
        	if(this.mOnErrorListener != null) {
        		this.mOnErrorListener.onError(this, ErrorCode.ERROR_REQUEST_FAILED, 0);
        	}
        	return;
        }
        Logger.info(CLASS_NAME, "internalPrepareAsync", "jsonStr = " + jsonStr);
        if(!TextUtils.isEmpty(jsonStr)) {
        	internalSetDataSource(jsonStr);
        	// The native prepareAsync signals success with a nonzero return and failure with 0.
        	if (prepareAsync(0) != 0) {
                mStates = States.Preparing;
            } else {
            	stop();
	        	mStates = States.Error;
	        	Logger.error(CLASS_NAME, "internalPrepareAsync", "prepareAsync error");
	        	if(this.mOnErrorListener != null) {
	        		this.mOnErrorListener.onError(this, ErrorCode.ERROR_REQUEST_FAILED, 0);
	        	}
            }
        } else {
        	stop();
        	mStates = States.Error;
        	if(this.mOnErrorListener != null) {
        		Logger.info(CLASS_NAME, "internalPrepareAsync", new IllegalArgumentException("jsonStr is empty"));
        		this.mOnErrorListener.onError(this, ErrorCode.ERROR_REQUEST_FAILED, 0);
        	}
        }
    }



    /**
     * From Prepared, Paused or PlaybackCompleted, the state is set to Started before native start
     * and AudioTrack play. Other states only log, unlike pause and stop, which throw.
     */
    public void start() {
        Logger.info(CLASS_NAME, "start", "start............");

        // During a reload the request is held back and applied by seekComplete.
        if (mReloading) {
            mTargetStates = States.Started;
            return;
        }

        if ((mStates == States.Prepared) || (mStates == States.Paused)
                || (mStates == States.PlaybackCompleted)) {
            mStates = States.Started;
            Logger.info(CLASS_NAME, "start", "will Call C start............");
            _start();
            audioPlay();
            return;
        }

        if (mStates == States.Started) {
            Logger.info(CLASS_NAME, "start", "already  start............");
            return;
        }
        Logger.info(CLASS_NAME, "start", new IllegalStateException(mStates.toString()));
    }


    /**
     * Throws IllegalStateException from any state other than Started, Paused or Preparing; from
     * Prepared, for example, it throws. Stopping the AudioTrack drops queued audio before pausing.
     */
    public void pause() {
        Logger.info(CLASS_NAME, "pause", "pause............");

        if (mReloading) {
            mTargetStates = States.Paused;
            return;
        }

        if (mStates == States.Started) {
            _pause();
            audioPause();
            mStates = States.Paused;
            return;
        }

        if ((mStates == States.Paused) || (mStates == States.Preparing)) {
            return;
        }

        Logger.info(CLASS_NAME, "pause", new IllegalStateException(mStates.toString()));
        throw new IllegalStateException(mStates.toString());
    }

    /**
     * Preparing is stopped natively as well. Idle, Initialized, Stopped and Error return quietly,
     * which leaves End as the only state that throws.
     */
    public void stop() {
        Logger.info(CLASS_NAME, "stop", "stop............");

        if ((mStates == States.Prepared) || (mStates == States.Started)
                || (mStates == States.Paused) || (mStates == States.PlaybackCompleted)) {
        	Logger.info(CLASS_NAME, "stop", "will call C stop ....");
            _stop();
            audioStop();
            mStates = States.Stopped;
            return;
        }

        if ((mStates == States.Stopped) || (mStates == States.Idle)
                || (mStates == States.Initialized) || (mStates == States.Error)) {
            return;
        }
        if (mStates == States.Preparing) {
            _stop();
            audioStop();
            mStates = States.Stopped;
            return;
        }
        Logger.info(CLASS_NAME, "pause", new IllegalStateException(mStates.toString()));
        throw new IllegalStateException(mStates.toString());
    }

    /**
     * Example: playing at 5000, seekTo(60000) samples mSeekLastPos as 5000. Until the engine
     * reports something other than 5000, this returns 60000, including after the seek completes.
     */
    public int getCurrentPosition() {
        if (mIsSeeking) {
            return mSeekMsec;
        }
        int ret = nativeGetCurrentPosition();

        if(ret == mSeekLastPos) {
        	ret = mSeekMsec;
        }
        return ret;
    }


    /**
     * Static probe that parses the native JSON result. A missing "duration" gives 0 and a missing
     * "fileformat" gives an empty string; a null result or malformed JSON returns null.
     */
    public static VideoInfo getVideoInfo(String path) {
        Logger.info(CLASS_NAME, "getVideoInfo", "path = " + path);
        String videoInfoStr = "";
        try {
        	videoInfoStr = _getVideoInfo(path, "");
        	if(videoInfoStr != null) {
	            JSONObject videoInfoJson = new JSONObject(videoInfoStr);
	            int duration = videoInfoJson.optInt("duration");
	            String fileFormat = videoInfoJson.optString("fileformat");
	            return new VideoInfo(duration, fileFormat);
        	} else {
        		Logger.warn(CLASS_NAME, "getVideoInfo", "native _getVideoInfo return null ");
        	}
        } catch (JSONException e) {
        	videoInfoStr = "videoInfoStr = " + videoInfoStr;
        	Logger.error(CLASS_NAME, "getVideoInfo", videoInfoStr, e);
        }
        return null;
    }


    /**
     * True only in Started, so it is false while a reload holds the state at Paused.
     */
    public boolean isPlaying() {
        if (mStates == States.Started) {
        	return true;
        }
        return false;
    }


    /**
     * Valid from Prepared, Started, Paused or PlaybackCompleted, and throws elsewhere. A request
     * made while a seek is pending is silently dropped.
     */
    public void seekTo(int msec) {
        Logger.info(CLASS_NAME, "seekTo", "msec = " + msec);

        if ((mStates == States.Prepared) || (mStates == States.Started)
                || (mStates == States.Paused) || (mStates == States.PlaybackCompleted)) {
        	if (!mIsSeeking) {
                mSeekMsec = msec;
                int duration = getDuration();
                // When the duration is known and msec is at or past it, no native seek is made.
                // Seek-complete and completion listeners fire synchronously and the state becomes
                // PlaybackCompleted; with a duration of 120000, seekTo(120000) takes this path. A
                // duration of 0 or less always leads to a native seek.
                if ((duration > 0) && (msec >= duration)) {
                    Logger.info(CLASS_NAME, "seekTo", "msec  > duration ," + "msec =" + msec
                            + ", duration = " + duration);
                    mIsSeeking = false;
                    if (mOnSeekCompleteListener != null) {
                        Logger.info(CLASS_NAME, "seekTo", "seek Complete");
                        mOnSeekCompleteListener.onSeekComplete(this);
                    }
                    mStates = States.PlaybackCompleted;
                    if (mOnCompletionListener != null) {
                        Logger.info(CLASS_NAME, "seekTo", "play Complete");
                        mOnCompletionListener.onCompletion(this);
                    }
                } else {
                    mIsSeeking = true;
                    Logger.info(CLASS_NAME, "seekTo", "will call C seekto ");
                    _seekTo(msec);
                    // Sampled right after the native call so that getCurrentPosition can recognize
                    // the pre-seek position.
                    mSeekLastPos = nativeGetCurrentPosition();
                }
            }
            return;
        }
        Logger.info(CLASS_NAME, "seekTo", new IllegalStateException(mStates.toString()));
        throw new IllegalStateException(mStates.toString());
    }


    public void release() {
        Logger.info(CLASS_NAME, "release", "release...........");

        // In End this returns without touching native or audio resources.
        if (mStates == States.End) {
            Logger.info(CLASS_NAME, "release", new IllegalStateException(mStates.toString()));
            return;
        }
        // Native surface cleanup and stop run before _release so that playback and audio are
        // halted first.
        cleanSurface();
        stop();
        _release();
        if (mAudio != null) {
            mAudio.release();
            mAudio = null;
        }

        this.mOnSeekCompleteListener = null;
        this.mOnErrorListener = null;
        this.mOnBufferingUpdateListener = null;
        this.mOnGetTimeListener = null;
        this.mOnCompletionListener = null;
        this.mOnPreparedListener = null;
        this.mOnVideoSizeChangedListener = null;
        this.mOnInfoListener = null;

        mStates = States.End;
    }


    /**
     * Removing queued messages keeps events from the old source from acting after the player goes
     * back to Idle. mHeaders and mOffset are not cleared.
     */
    public void reset() {
        Logger.info(CLASS_NAME, "reset", "reset begin ...........");

        cleanSurface();
        stop();
        mEventHandler.removeCallbacksAndMessages(null);
        mStates = States.Idle;
        mTargetStates = States.Idle;
        mIsSeeking = false;
        mReloading = false;
        mSeekMsec = 0;
        mSeekLastPos = 0;
        mCurrentMsec = 0;
        mPath = "";
        mSegments = null;
        mJsonStr = "";
        Logger.info(CLASS_NAME, "reset", "reset end ...........");
    }


    public int getBufferredPosition() {
        return nativeGetBufferredPosition();
    }

    /**
     * Static, like setDisplay, so it affects the native surface without regard to any instance.
     */
    public static void detachDisplay() {
        detachSurface();
    }

    /**
     * Entry point for native events, with no Java caller. Posting to the handler makes the
     * callbacks run on the looper thread instead of the thread that raised the event.
     */
    private static void postEventFromNative(Object mediaplayer_ref, int what, int arg1, int arg2,
            Object obj) {
        if (mediaplayer_ref == null){
        	return;
        }
        QMediaPlayer player = (QMediaPlayer) ((WeakReference<?>) mediaplayer_ref).get();
        if ((player == null) || (player.mEventHandler == null)){
        	return;
        }
        Message msg = player.mEventHandler.obtainMessage(what, arg1, arg2, obj);
        player.mEventHandler.sendMessage(msg);
    }

    /**
     * Clears the seeking flag first so that a reload's resumed start or pause is not blocked.
     * mReloading is cleared before start or pause is called so that those calls act at once
     * instead of being deferred again. reload never sets mTargetStates, so unless pause() or
     * start() is called during the reload, the stored value decides; anything but Paused resumes
     * playback.
     */
    protected synchronized void seekComplete() {
        Logger.info(CLASS_NAME, "seekComplete", "seekComplete.......");
        mIsSeeking = false;

        if (mReloading) {
            mReloading = false;
            if (mTargetStates == States.Paused) {
                pause();
            } else {
                start();
            }
        }

        // A paused player is told buffering is complete, since bufferingUpdate reports 100 while
        // paused.
        if (mStates == States.Paused && mOnBufferingUpdateListener != null) {
            mOnBufferingUpdateListener.onBufferingUpdate(this, 100);
        }

        if (mOnSeekCompleteListener != null) {
            mOnSeekCompleteListener.onSeekComplete(this);
        }
    }

    /**
     * Updates are dropped in Error; bufferSize is only logged.
     */
    protected synchronized void bufferingUpdate(int percent, int bufferSize) {
        Logger.info(CLASS_NAME, "bufferingUpdate", "percent = " + percent + ", bufferSize = "
                + bufferSize);

        if (mStates == States.Error) {
            return;
        }

        // In Paused, every buffering update is reported as 100 regardless of percent.
        if (mStates == States.Paused) {
            if (mOnBufferingUpdateListener != null) {
                mOnBufferingUpdateListener.onBufferingUpdate(this, 100);
            }
        } else if (mOnBufferingUpdateListener != null) {
            mOnBufferingUpdateListener.onBufferingUpdate(this, percent);
        }
    }

    /**
     * Only a Started player moves to PlaybackCompleted; completion in any other state is ignored.
     */
    protected void completion() {
        Logger.info(CLASS_NAME, "completion", "completion.......");

        if (mStates == States.Started) {
            mStates = States.PlaybackCompleted;
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(this);
            }
        }
    }

    /**
     * Any error ends a pending seek and abandons a reload.
     */
    protected void error(int code, int extra, Object obj) {
        Logger.info(CLASS_NAME, "error", "what = " + code + ", extra = " + extra + ", obj = "
                + obj);
        mIsSeeking = false;

        if (mReloading) {
            mReloading = false;
        }

        // For every category except ERROR_STREAM, the player is stopped before the state is set to
        // Error, because stop() does nothing in Error. A player already in Stopped keeps that
        // state but the listener is still called.
        if ((mStates != States.Stopped) && (code != ERROR_STREAM)) {
            stop();
            mStates = States.Error;
        }

        switch (code) {
            case ERROR_REQUEST: {
                Logger.info(CLASS_NAME, "error", "ERROR_REQUEST....");
                // A request error on an offline device is reported as ERROR_STREAM rather than
                // ERROR_REQUEST_FAILED.
                if (ConnectionChecker.isConnected(mContext)) {
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(this, ErrorCode.ERROR_REQUEST_FAILED, 0);
                    }
                } else {
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(this, ErrorCode.ERROR_STREAM, 0);
                    }
                }
                return;
            }
            case ERROR_STREAM: {
                Logger.info(CLASS_NAME, "error", "ERROR_STREAM....");
                // A stream error on a live connection recovers silently through reload without
                // calling the listener; offline, or already in Error, it stops and reports
                // ERROR_STREAM.
                if (mStates != States.Error && ConnectionChecker.isConnected(mContext)) {
                	reload();
                    return;
                }
                stop();
                mStates = States.Error;
                mCurrentMsec = 0;

                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(this, ErrorCode.ERROR_STREAM, 0);
                }
                return;
            }
            // Both surface categories are reported to listeners as ErrorCode.ERROR_LOCK_SURFACE.
            case ERROR_SURFACE: {
                Logger.info(CLASS_NAME, "error", "ERROR_SURFACE....");

                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(this, ErrorCode.ERROR_LOCK_SURFACE, 0);
                }
                return;
            }
            case ERROR_LOCK_SURFACE: {
                Logger.info(CLASS_NAME, "error", "ERROR_LOCK_SURFACE....");
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(this, ErrorCode.ERROR_LOCK_SURFACE, 0);
                }
                return;
            }
            // Any other category passes extra and obj to the listener unchanged.
            default:
                Logger.info(CLASS_NAME, "error", "default....");
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(this, extra, obj);
                }
                return;
        }
    }

    /**
     * Sets Paused so that seekTo's state check passes, then seeks to the position saved on the
     * stream error; seekComplete finishes the recovery. error() has already cleared mIsSeeking, so
     * this seek is not dropped.
     */
    private void reload() {
        Logger.info(CLASS_NAME, "reload", "...........");
        mReloading = true;
        mStates = States.Paused;
        seekTo(mCurrentMsec);
        mCurrentMsec = 0;
    }

    /**
     * Acts only in Preparing. The duration goes to OnGetTimeListener only when it is positive, and
     * before onPrepared runs.
     */
    protected void prepared() {
        Logger.info(CLASS_NAME, "prepared", "prepared....... mStates = " + this.mStates);

        if (mStates == States.Preparing) {
            mStates = States.Prepared;
            int duration = getDuration();
            Logger.info(CLASS_NAME, "prepared", "duration = " + duration);
            if (duration > 0) {
            	if(mOnGetTimeListener != null) {
            		mOnGetTimeListener.onGetTime(duration);
            	}
            }
            if (mOnPreparedListener != null) {
                Logger.info(CLASS_NAME, "prepared", "mOnPreparedListener != null..................");
                mOnPreparedListener.onPrepared(this);
            } else {
                Logger.info(CLASS_NAME, "prepared", "mOnPreparedListener == null..................");
            }
        }
    }

    public States getState() {
        return this.mStates;
    }

    /**
     * Only logs; completion is driven by MEDIA_PLAYBACK_COMPLETE instead.
     */
    protected void streamEnd() {
        Logger.info(CLASS_NAME, "streamEnd", "streamEnd.......");
    }

    protected void videoSizeChanged(int width, int height) {
        Logger.info(CLASS_NAME, "videoSizeChanged", "width = " + width + ", height = " + height);

        if (mOnVideoSizeChangedListener != null) {
            mOnVideoSizeChangedListener.onVideoSizeChanged(this, width, height);
        }
    }

    /**
     * Shared static value; the constructors overwrite it with 4, so a value set before
     * constructing a player does not last.
     */
    public static void setSurfaceImageFormat(int imageFormat) {
        Logger.info(CLASS_NAME, "setSurfaceImageFormat", "imageFormat = " + imageFormat);

        mSurfaceImageFormat = imageFormat;
    }

    public static int getSurfaceImageFormat() {
        Logger.info(CLASS_NAME, "getSurfaceImageFormat", "mSurfaceImageFormat = "
                + mSurfaceImageFormat);

        return mSurfaceImageFormat;
    }

    /**
     * sampleRate is the sample rate in Hz. channels equal to 1 gives mono, and any other
     * value gives stereo.
     */
    private AudioTrack newAudioTrack(int sampleRate, int channels) {
        // Any previous track is stopped and released before a new one is made, so only one track
        // exists at a time. The buffer is twice the platform minimum; a minimum of 3528 bytes
        // gives 7056. If anything throws, one retry at 44100 Hz uses whatever channel config and
        // buffer size were reached, and an exception from that retry is not caught.
        Logger.info(CLASS_NAME, "newAudioTrack", "rate = " + sampleRate + ", channels = " + channels);
        int channelConfig = channels;
        int bufSize = 0;
        try {
            if (mAudio != null) {
                mAudio.stop();
                mAudio.release();
                mAudio = null;
            }
            if (channels == 1) {
                channelConfig = AudioFormat.CHANNEL_OUT_MONO;// 单声道
            } else {
                channelConfig = AudioFormat.CHANNEL_OUT_STEREO;// 双声道
            }
            bufSize = 2 * AudioTrack.getMinBufferSize(sampleRate, channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT);
            Logger.info(CLASS_NAME, "newAudioTrack", "MinBufferSize = " + bufSize);
            mAudio = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT, bufSize, AudioTrack.MODE_STREAM);
        } catch (Exception e) {
            e.printStackTrace();
            mAudio = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT, bufSize, AudioTrack.MODE_STREAM);
        }
        // The native side receives the track it will write decoded PCM into.
        audioTrackReady(mAudio);
        return mAudio;
    }

    private void audioPause() {
        Logger.info(CLASS_NAME, "audioPause", "audioPause.........");
        if (mAudio != null) {
            mAudio.stop();
            mAudio.flush();
            mAudio.pause();
        }
    }

    private void audioStop() {
        Logger.info(CLASS_NAME, "audioStop", "audioStop.........");
        if (mAudio != null) {
            mAudio.stop();
            mAudio.flush();
        }
    }


    private void audioPlay() {
        Logger.info(CLASS_NAME, "audioPlay", "audioPlay.........");
        if (mAudio != null) {
            mAudio.play();
        }
    }


    /**
     * stop plus flush discards queued audio, and the track is then brought back to match the
     * player: play in Started, pause in Paused, left stopped in any other state.
     */
    private void audioFlush() {
        Logger.info(CLASS_NAME, "audioFlush", "audioFlush.........");
        if (mAudio != null) {
            mAudio.stop();
            mAudio.flush();
            if (mStates == States.Started) {
                mAudio.play();
            } else if (mStates == States.Paused) {
                mAudio.pause();
            }
        }
    }


    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    public void setOnGetTimeListener(OnGetTimeListener listener) {
    	mOnGetTimeListener = listener;
    }


    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }


    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public static native void cleanSurface();

   /*native layer*/
    private static final native int native_init(String packageName, String libDir, String dataDir,int version);

    public native int getDuration();
    public native int getVideoHeight();
    public native int getVideoWidth();

    public native void setMaxCacheSize(long maxsize);

    protected native int nativeGetCurrentPosition();
    protected native int nativeGetBufferredPosition();
    protected static native String _getVideoInfo(String path, String vodSession);
    protected final native void native_setup(Object qplayer_this);

    protected native void nativeSetCacheParams(String key, int value);
    /**
     * Returns nonzero on success; internalPrepareAsync treats 0 as failure.
     */
    protected native int prepareAsync(int offset);
    protected static native void native_setrender(boolean playVisual);
    private native void nativeSetParameter(String key, String value);
    private static native void detachSurface();
    private static native void _setVideoSurface(Surface surface);
    private native void _setDataSource(String path, String[] keys, String[] values);
    private native void audioTrackReady(AudioTrack at);
    private native void _stop();
    private native void _start();
    private native void _pause();
    private native void _seekTo(int msec);
    private native void _release();
    private native void setHWAccelerate(boolean bHWAccelerate);
    private native boolean isUseHardware();

    public interface OnPreparedListener {
        void onPrepared(QMediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(QMediaPlayer mp);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(QMediaPlayer mp, int width, int height);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(QMediaPlayer mp);
    }

    /**
     * The boolean result is ignored by every caller shown. what is an ErrorCode value except on
     * the default branch of error(), where the raw native extra is passed.
     */
    public interface OnErrorListener {
        boolean onError(QMediaPlayer mp, int what, Object obj);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(QMediaPlayer mp, int percent);
    }

    public interface OnGetTimeListener{
    	void onGetTime(int duration);
    }

    public interface OnInfoListener{
    	void onInfo(QMediaPlayer mp, Object obj);
    }

    /**
     * Lifecycle states held in mStates and mTargetStates; End is reached only through release.
     */
    public static enum States {
        Idle,  Initialized, Preparing, Prepared,  Started,  Paused, Stopped,  PlaybackCompleted, Error,  End;

        private States() {
        }
    }

}
