/*
 * Plays a list of URL segments as one video on this view's surface. setDataSource and
 * surfaceCreated both lead into openVideo, so either may come first, and the later one opens the
 * video. Each open throws away any earlier player and builds a new one from the stored listeners
 * and cache limit. Control and query methods do nothing, or return 0, while no player exists.
 * Losing the surface releases the player but keeps the segments, so a new surface opens the same
 * video again from the start.
 */
package com.qihoo.smart.mediaplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.qihoo.qplayer.QMediaPlayer;

import java.util.ArrayList;

/**
 * Surface of the native player. It owns one QMediaPlayer: once both the surface and the data
 * source are there, the player gets the display, the segments, prepares and starts.
 */
public class QihooVideoView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Null whenever no video is open; every public control checks it first.
     */
    private QMediaPlayer player;
    private ArrayList<String> segments;
    /**
     * Zero or less leaves the player's own cache limit untouched.
     */
    private long maxCacheSize;
    /**
     * True between surfaceCreated and surfaceDestroyed; openVideo returns early while it is false.
     */
    private boolean surfaceReady;

    /**
     * The listener fields are only copied into a player inside openVideo, so a listener set after
     * a video opened reaches the next player, not the current one.
     */
    private QMediaPlayer.OnInfoListener infoListener;
    private QMediaPlayer.OnPreparedListener preparedListener;
    private QMediaPlayer.OnCompletionListener completionListener;
    private QMediaPlayer.OnErrorListener errorListener;
    private QMediaPlayer.OnBufferingUpdateListener bufferListener;

    public QihooVideoView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public QihooVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setOnInfoListener(QMediaPlayer.OnInfoListener l) {
        infoListener = l;
    }

    public void setOnPreparedListener(QMediaPlayer.OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnCompletetionListener(QMediaPlayer.OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnErrorListener(QMediaPlayer.OnErrorListener l) {
        errorListener = l;
    }

    public void setOnBufferListener(QMediaPlayer.OnBufferingUpdateListener l) {
        bufferListener = l;
    }

    public void setMaxCacheSize(long size) {
        maxCacheSize = size;
    }

    public void setDataSource(ArrayList<String> urls) {
        // The caller's list itself is kept, not copied; if the surface is not ready yet, opening
        // waits for surfaceCreated.
        segments = urls;
        openVideo();
    }

    private void openVideo() {
        if (segments == null || segments.isEmpty() || !surfaceReady) {
            return;
        }
        // Releasing first means a second setDataSource restarts with the new list instead of
        // leaving an older player running.
        releasePlayer();
        player = new QMediaPlayer(getContext());
        player.setOnInfoListener(infoListener);
        player.setOnCompletionListener(completionListener);
        player.setOnErrorListener(errorListener);
        player.setOnBufferingUpdateListener(bufferListener);
        // The wrapper starts playback itself, so the caller's prepared listener sees a player that
        // is already started.
        player.setOnPreparedListener(new QMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(QMediaPlayer mp) {
                mp.start();
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
            }
        });
        if (maxCacheSize > 0) {
            player.setMaxCacheSize(maxCacheSize);
        }
        // The segments reach the player as an array in list order.
        player.setDataSource(segments.toArray(new String[segments.size()]));
        player.prepareAsync();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void start() {
        if (player != null) {
            player.start();
        }
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void stopPlayback() {
        releasePlayer();
        // Clearing the segments keeps a later surfaceCreated from reopening the old video.
        segments = null;
    }

    public void seekTo(int msec) {
        if (player == null) {
            return;
        }
        QMediaPlayer.States st = player.getState();
        // Seeks outside these states are dropped, not queued; a seek while the player is still
        // preparing is lost.
        if (st == QMediaPlayer.States.Prepared || st == QMediaPlayer.States.Started
                || st == QMediaPlayer.States.Paused || st == QMediaPlayer.States.PlaybackCompleted) {
            player.seekTo(msec);
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public int getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public int getBufferredPosition() {
        return player == null ? 0 : player.getBufferredPosition();
    }

    public int getDuration() {
        return player == null ? 0 : player.getDuration();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The display goes to the player class, not an instance, and before openVideo creates one.
        QMediaPlayer.setDisplay(holder);
        surfaceReady = true;
        openVideo();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The flag drops first, so any openVideo from here on returns early until a new surface
        // appears.
        surfaceReady = false;
        releasePlayer();
        QMediaPlayer.detachDisplay();
    }
}
