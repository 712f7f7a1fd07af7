/*
 * Immutable value pair of a video's duration in milliseconds and its container format string,
 * fixed at construction.
 */
package com.qihoo.qplayer;

/**
 * Duration (ms) and container format of a video file, as the native player reports them.
 */
public class VideoInfo {

    private final int duration;
    private final String fileFormat;

    public VideoInfo(int duration, String fileFormat) {
        this.duration = duration;
        this.fileFormat = fileFormat;
    }

    public int getDuration() {
        return duration;
    }

    public String getFileFormat() {
        return fileFormat;
    }
}
