/*
 * Progress callback; isOk is true only on the final call.
 */
package com.qihoo.haosou.core.download;

/**
 * 文件下载进度侦听器
 */
public interface ProgressListener {
	public abstract void onProgress(long total, long done, boolean isOk);
}
