/*
 * Time here comes from SystemClock and the main looper, which the Robolectric test drives, so the
 * prepared, seek and completion events arrive only when the test idles the looper or advances the
 * clock, unlike a real player running in real time.
 */
package stubs.qplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.qihoo.qplayer.QMediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the native side of com.qihoo.qplayer.QMediaPlayer, whose player library (a .so from
 * the player plugin) cannot load on the JVM. Use it under Robolectric with
 * {@code @Config(instrumentedPackages = "com.qihoo.qplayer", shadows = ShadowQMediaPlayer.class)}:
 * the player's own Java state machine stays, and these methods take the place of its natives.
 * It decodes nothing. It answers the calls it gets with the events the native side posts through
 * postEventFromNative: prepareAsync gives "prepared" when the data source names an http(s) or file
 * url and "error" when it does not; seekTo gives "seek complete"; start plays a clip of DURATION_MS, then gives "completion";
 * pause, stop and release halt it. The other natives keep Robolectric's default (no-op).
 */
@Implements(value = QMediaPlayer.class, isInAndroidSdk = false)
public class ShadowQMediaPlayer {
    /** Length of every clip this stand-in plays. */
    public static final int DURATION_MS = 5000;
    private static final int MEDIA_PREPARED = 1;
    private static final int MEDIA_PLAYBACK_COMPLETE = 2;
    private static final int MEDIA_SEEK_COMPLETE = 4;
    private static final int MEDIA_ERROR = 100;

    @RealObject
    private QMediaPlayer player;
    private Object weakThis;
    private String source = "";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long startedAt = -1;
    private int position;

    private final Runnable complete = new Runnable() {
        @Override
        public void run() {
            position = DURATION_MS;
            startedAt = -1;
            post(MEDIA_PLAYBACK_COMPLETE, 0, 0);
        }
    };

    private void post(final int what, final int arg1, final int arg2) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ReflectionHelpers.callStaticMethod(QMediaPlayer.class, "postEventFromNative",
                        ClassParameter.from(Object.class, weakThis), ClassParameter.from(int.class, what),
                        ClassParameter.from(int.class, arg1), ClassParameter.from(int.class, arg2),
                        ClassParameter.from(Object.class, null));
            }
        });
    }

    private void halt() {
        if (startedAt >= 0) {
            position += (int) (SystemClock.uptimeMillis() - startedAt);
            startedAt = -1;
        }
        handler.removeCallbacks(complete);
    }

    /** The data source most recently handed to the native side (the player's JSON source). */
    public String getSource() {
        return source;
    }

    @Implementation
    protected void native_setup(Object qplayerThis) {
        weakThis = qplayerThis;
        ReflectionHelpers.setField(player, "mNativeContext", 1);
    }

    @Implementation
    protected void _setDataSource(String path, String[] keys, String[] values) {
        // The source is JSON (PlaySource), where "/" may be written "\/".
        source = path == null ? "" : path.replace("\\/", "/");
    }

    @Implementation
    protected int prepareAsync(int offset) {
        position = Math.max(0, offset);
        boolean playable = source.contains("http://") || source.contains("https://") || source.contains("file:");
        post(playable ? MEDIA_PREPARED : MEDIA_ERROR, 0, 0);
        return 1;
    }

    @Implementation
    protected void _start() {
        halt();
        startedAt = SystemClock.uptimeMillis();
        handler.postDelayed(complete, Math.max(0, DURATION_MS - position));
    }

    @Implementation
    protected void _pause() {
        halt();
    }

    @Implementation
    protected void _stop() {
        halt();
    }

    @Implementation
    protected void _release() {
        halt();
        ReflectionHelpers.setField(player, "mNativeContext", 0);
    }

    @Implementation
    protected void _seekTo(int msec) {
        boolean playing = startedAt >= 0;
        halt();
        position = msec;
        if (playing) {
            _start();
        }
        post(MEDIA_SEEK_COMPLETE, 0, 0);
    }

    @Implementation
    protected int getDuration() {
        return DURATION_MS;
    }

    @Implementation
    protected int nativeGetCurrentPosition() {
        return Math.min(DURATION_MS, position + (startedAt >= 0 ? (int) (SystemClock.uptimeMillis() - startedAt) : 0));
    }

    @Implementation
    protected int nativeGetBufferredPosition() {
        // Buffering is reported complete from the start, so the player never waits for data as it
        // would on a stream.
        return DURATION_MS;
    }
}
