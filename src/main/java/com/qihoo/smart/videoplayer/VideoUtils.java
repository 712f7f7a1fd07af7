package com.qihoo.smart.videoplayer;

/**
 * The name the page scripts' bridge uses for PlayerUtils (httpGet).
 */
public class VideoUtils extends PlayerUtils {
}
