/*
 * A lazily created singleton whose task methods forward straight to SmartVideoManager. addTask
 * starts playing, isShowing reports its loading state, and dismiss stops playback.
 */
package com.qihoo.gaia.video;

/**
 * The browser's side of SmartVideoManager: play tasks of video pages go to it. suspended mirrors
 * the full-screen controller's "progress bar shown" state.
 */
public class VideoPlayerManager {

    private static VideoPlayerManager instance;
    /**
     * A public mutable flag written from outside; nothing in this class reads it.
     */
    public boolean suspended = false;

    public static synchronized VideoPlayerManager getInstance() {
        if (instance == null) {
            instance = new VideoPlayerManager();
        }
        return instance;
    }

    public void addTask(VideoPlayTask task) {
        SmartVideoManager.getInstance().startPlay(task);
    }

    public boolean isShowing() {
        return SmartVideoManager.getInstance().isLoading();
    }

    public void dismiss() {
        SmartVideoManager.getInstance().stopPlay();
    }
}
