/*
 * Playback operations a host uses to drive a video view: set the source list, start playback,
 * query duration and positions, seek, and control the player's lifecycle.
 */
package com.qihoo.smart.videoplayer;

import java.util.ArrayList;

public interface PlayerControl {
	public void setDataSource(ArrayList<String> data, ArrayList<Integer> ids);
	public void startPlayback();

    public long getDuration();
    public int getBufferredPosition();
    public int getCurrentPosition();
    public void seekTo(int pos);
    
	public boolean isPlaying(); // 是否在播放
    public void release(); // 释放资源
	public void stop();
	public void start();
	public void pause();
	
	public void setLoadingStatus(boolean isLoading);
}
