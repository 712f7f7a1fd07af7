/*
 * Receives download progress and final status for each task id, using DownloadManager status
 * constants.
 */
package com.qihoo.smart.videoplayer;

public interface ProgressListener {
	public void onStatusChanged(long taskId, int status);

	public void onDownloadProgress(long taskId, int downloaded, int total, int status);
}
