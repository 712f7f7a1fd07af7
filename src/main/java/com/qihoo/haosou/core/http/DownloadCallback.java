/*
 * Adds download-only hooks to ResponseHandler: onRename does nothing, and progress is reported at
 * most once per 1000 ms unless overridden.
 */
package com.qihoo.haosou.core.http;

/**
 * Callbacks of a FinalHttp download: progress every getProgressInterval() ms, onRename when the
 * file is written under another name than asked for.
 */
public class DownloadCallback<T> extends ResponseHandler<T> {

    public void onRename(String name) {
    }

    public long getProgressInterval() {
        return 1000;
    }
}
