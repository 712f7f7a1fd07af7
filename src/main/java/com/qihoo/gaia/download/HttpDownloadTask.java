/*
 * Wraps one FinalHttp transfer. download starts it and keeps the HttpTask, stop cancels it, and
 * release drops the reference. isRunning is true only while a task is held, is not cancelled, and
 * has not reached FINISHED.
 */
package com.qihoo.gaia.download;

import android.os.AsyncTask;

import com.qihoo.haosou.core.floatwindow.FinalHttp;
import com.qihoo.haosou.core.http.DownloadCallback;
import com.qihoo.haosou.core.http.HttpTask;

import java.io.File;

/**
 * Resumable download of one url into a file on FinalHttp; the returned object is the bean's
 * downloadHandler. Stopping cancels the transfer, which then fails with "user stop download thread".
 */
public class HttpDownloadTask {

    private HttpTask<File> task;

    public HttpDownloadTask download(String url, String cookies, String path, String referer,
                                     DownloadCallback<File> callback) {
        // Null cookies are passed to FinalHttp as an empty string.
        FinalHttp http = new FinalHttp(cookies == null ? "" : cookies);
        task = http.download(url, path, true, referer, callback);
        return this;
    }

    public void stop() {
        if (task != null) {
            // Does nothing before download has been called or after release.
            task.cancel(true);
        }
    }

    public void release() {
        // After release, isRunning is false and stop does nothing, whatever the transfer is still
        // doing.
        task = null;
    }

    public boolean isRunning() {
        return task != null && !task.isCancelled() && task.getStatus() != AsyncTask.Status.FINISHED;
    }
}
