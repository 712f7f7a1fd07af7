/*
 * Downloads HTTP files to local paths on background threads, with at most 16 transfers at once.
 * startDownload claims a free slot in inUse, and that index becomes the task id in every listener
 * call. The worker thread runs downloadFile, which reports progress after each chunk and a final
 * status through onDownloadProgress. run() then reports success or failure through onStatusChanged
 * and frees the slot. A slot's cancelled flag is checked between reads and is cleared when the
 * task starts and when it ends.
 */
package com.qihoo.smart.videoplayer;

import android.app.DownloadManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class FileDownloader{
    private final String TAG = "DownloadCustom";
    private ProgressListener listener = null;
    public final int MAX_TASKS = 16;
    /**
     * Indexed by task id; an entry is true while a thread owns that slot.
     */
    private boolean[] inUse = new boolean[MAX_TASKS];
    private boolean[] cancelled = new boolean[MAX_TASKS];

    public FileDownloader(ProgressListener listener) {
        this.listener = listener;
        for (int i = 0; i < MAX_TASKS; i++){
            inUse[i] = false;
            cancelled[i] = false;
        }
    }
    
    public class DownloadTask implements Runnable {
        private String url;
        private String path;
        private int taskId = -1;
        public DownloadTask(int taskId, String path, String url) {
            this.taskId = taskId;
            this.path = path;
            this.url = url;
        }

        @Override
        public void run() {
        	// downloadFile returns 0 only for a transfer it counts as complete, and any other
        	// value becomes STATUS_FAILED.
        	int status = downloadFile(url, path, taskId);
            if (listener != null) {
                listener.onStatusChanged(taskId, status == 0 ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
            }
            // The flags are cleared after the listener call, so the id is not handed out again
            // before the listener has seen the final status.
            cancelled[taskId] = false;
            inUse[taskId] = false;
            Logger.verbose(TAG, "downloadFile End");
        }
    }
    
    /**
     * Takes the lowest free slot, so with slots 0 and 1 busy the new task gets id 2. When all 16
     * are in use it returns -1 and starts nothing.
     */
    public int startDownload(String url, String path) {
    	int id = 0;
    	while (id < MAX_TASKS && inUse[id]) id++;
    	if (MAX_TASKS == id){
    		return -1;
    	}
    	inUse[id] = true;
        DownloadTask task = new DownloadTask(id, path, url);
        new Thread(task).start();
        return id;
    }

    private int downloadFile(String url, String path, int taskId) {
        cancelled[taskId] = false;
        Logger.verbose(TAG, String.format("downloadFile: Id: %d", taskId));
        // returnCode stays non-zero until a step succeeds, and 0 is the only value the caller
        // treats as success.
        int contentLength = 0, totalBytes = 0, returnCode = -1;
        byte[] buffer = new byte[1024];
        byte[] tmp = new byte[16 * 1024];
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            // Gives up after 10 s when connecting and after 20 s without data.
            con.setConnectTimeout(10000);
            con.setReadTimeout(20000);
            con.setDoInput(true);
            con.setUseCaches(false);
            con.setRequestMethod("GET");
            // Identity encoding keeps the announced content length equal to the number of bytes
            // read from the stream.
            con.addRequestProperty("Accept-Encoding", "identity");
            InputStream in;
            RandomAccessFile out;

            // Any earlier file at the path is removed and missing parent directories are created
            // before the response is read.
            File file = new File(path);
            if (file.exists()){
                file.delete();
            }
            if (!file.exists()) file.getParentFile().mkdirs();
            returnCode = con.getResponseCode();
            // Only a 200 response goes on; every other code is logged and becomes -1.
            if (HttpURLConnection.HTTP_OK == returnCode) {
                contentLength = con.getContentLength();
                Arrays.fill(buffer, (byte) 0);
                Logger.verbose(TAG, "Fill File Begin");
                // Pre-sizes the file to the announced length, skipping this when the length is -1
                // (unknown). The loop runs once, and break leaves it with returnCode set to 0 or
                // -1.
                do {
                    try {
                        RandomAccessFile r = new RandomAccessFile(path, "rw");
                        if (contentLength >= 0) r.setLength(contentLength);
                        r.close();
                        returnCode = 0;
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        returnCode = -1;
                        break;
                    }
                } while(false);
                if (0 != returnCode){
                    return returnCode;
                }
                Logger.verbose(TAG, "Fill File Finised");
                returnCode = -1;
                in = con.getInputStream();
                // A fresh RandomAccessFile starts at offset 0, so the stream overwrites the
                // pre-sized file from the start.
                out = new RandomAccessFile(path, "rw");
                do {
                    returnCode = -1;
                    int len = -1;
                    try {
                        // Reads in 16 KB blocks and reports the running total after each one.
                        // Every loop stops at end of stream or once cancelled[taskId] is set.
                        while (!cancelled[taskId] && (len = in.read(tmp)) != -1) {
                            out.write(tmp, 0, len);
                            totalBytes += len;
                            if (listener != null) listener.onDownloadProgress(taskId, totalBytes, contentLength,
                                DownloadManager.STATUS_RUNNING);
                        }
                        while (!cancelled[taskId] && (len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            totalBytes += len;
                            if (listener != null) listener.onDownloadProgress(taskId, totalBytes, contentLength,
                                DownloadManager.STATUS_RUNNING);
                        }
                        while (!cancelled[taskId] && (len = in.read()) != -1) {
                            out.write(len);
                            totalBytes++;
                            if (listener != null) listener.onDownloadProgress(taskId, totalBytes, contentLength,
                                DownloadManager.STATUS_RUNNING);
                        }
                        // A stream that ends short of contentLength fails, so 800 of 1000 bytes
                        // gives -1. When the length is unknown (-1) no count is short. A cancelled
                        // task also gets 0 here.
                        returnCode = (!cancelled[taskId] && totalBytes < contentLength) ? -1 : 0;
                        break;
                    } catch (IOException e) {
                        e.printStackTrace();
                        returnCode = -1;
                        break;
                    } finally {
                        in.close();
                        out.close();
                    }
                } while (false);
            } else {
                Logger.error(TAG, String.format("Download Failed: Return Code is: %d", returnCode));
                returnCode = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (listener != null) {
            // The final status needs returnCode 0 plus either an unknown length or an exact byte
            // match, such as 1000 of 1000, to count as success.
            if (!(0 == returnCode && (contentLength < 0 || contentLength == totalBytes))) {
                listener.onDownloadProgress(taskId, totalBytes, contentLength, DownloadManager.STATUS_FAILED);
            } else {
                listener.onDownloadProgress(taskId, totalBytes, contentLength, DownloadManager.STATUS_SUCCESSFUL);
            }
        }
        return returnCode;
    }
}
