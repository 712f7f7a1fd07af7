/*
 * Runs one request on an AsyncTask with a shared DefaultHttpClient and HttpContext. doInBackground
 * returns either the result or the caught Throwable. onPostExecute then calls onFailure, onSuccess
 * with the File for downloads, or handleResponse with the text. Renames and progress travel as
 * tagged publishProgress calls that onProgressUpdate unpacks on the main thread. A cancel stops
 * the copy loop and ends in onFailure through onCancelled.
 */
package com.qihoo.haosou.core.http;

import android.os.AsyncTask;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * One asynchronous FinalHttp request. Executed with (request) it reads the body as a String; with
 * (request, targetPath, resume) it downloads into the file, resuming with a Range header when the
 * file is already there. Results and progress reach the handler on the main thread.
 */
public class HttpTask<T> extends AsyncTask<Object, Object, Object> {
    private static final String STOPPED = "user stop download thread";

    private final DefaultHttpClient client;
    private final HttpContext context;
    private final ResponseHandler<T> callback;
    private final String charset;
    /**
     * Set in doInBackground and read in onPostExecute to tell a File result from a body String.
     */
    private boolean download;

    public HttpTask(DefaultHttpClient client, HttpContext context, ResponseHandler<T> callback, String charset) {
        this.client = client;
        this.context = context;
        this.callback = callback;
        this.charset = charset;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        HttpUriRequest request = (HttpUriRequest) params[0];
        // Three params (request, path, resume flag) select a download; fewer read a text body.
        download = params.length >= 3;
        try {
            if (download) {
                return download(request, (String) params[1], (Boolean) params[2]);
            }
            HttpResponse response = client.execute(request, context);
            checkStatus(response);
            HttpEntity entity = response.getEntity();
            return entity == null ? "" : EntityUtils.toString(entity, charset);
        } catch (Throwable t) {
            // Errors are returned, not thrown, so onPostExecute can pass them to onFailure on the
            // main thread.
            return t;
        }
    }

    private static void checkStatus(HttpResponse response) throws HttpResponseException {
        int code = response.getStatusLine().getStatusCode();
        // Any status of 300 or more, redirects included, becomes an HttpResponseException whose
        // code reaches onFailure.
        if (code >= 300) {
            throw new HttpResponseException(code, code + " " + response.getStatusLine().getReasonPhrase());
        }
    }

    private File download(HttpUriRequest request, String target, boolean resume) throws IOException {
        File file = new File(target);
        if (file.exists() && !resume) {
            // Without resume, an existing file is kept and the download goes to a free name, which
            // the handler learns through onRename.
            file = freeName(file);
            publishProgress("rename", file.getAbsolutePath());
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        long current = resume && file.exists() ? file.length() : 0;
        if (current > 0) {
            request.setHeader("Range", "bytes=" + current + "-");
        }
        HttpResponse response = client.execute(request, context);
        checkStatus(response);
        // Only a 206 answer extends the partial file; any other success sends the whole body, so
        // writing restarts at 0 and setLength below truncates the old bytes.
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_PARTIAL_CONTENT) {
            current = 0;
        }
        HttpEntity entity = response.getEntity();
        long length = entity == null ? -1 : entity.getContentLength();
        // With 4000 bytes kept and a Content-Length of 6000, count is 10000; an unknown length
        // gives -1.
        long count = length < 0 ? -1 : current + length;
        long interval = callback instanceof DownloadCallback ? ((DownloadCallback<T>) callback).getProgressInterval() : 1000;
        RandomAccessFile out = new RandomAccessFile(file, "rw");
        try {
            out.setLength(current);
            out.seek(current);
            if (entity != null) {
                InputStream in = entity.getContent();
                byte[] buffer = new byte[8192];
                long last = SystemClock.uptimeMillis();
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // Checked once per buffer; the abort closes the connection, and the thrown
                    // IOException ends the task, whose result AsyncTask drops in favour of
                    // onCancelled.
                    if (isCancelled()) {
                        request.abort();
                        throw new IOException(STOPPED);
                    }
                    out.write(buffer, 0, n);
                    current += n;
                    long now = SystemClock.uptimeMillis();
                    // At most one report per interval, with the elapsed ms passed as the interval
                    // argument.
                    if (now - last >= interval) {
                        publishProgress("loading", count, current, now - last);
                        last = now;
                    }
                }
                in.close();
            }
        } finally {
            out.close();
        }
        // When the length was unknown, the bytes written stand as the total; -1L keeps the boxed
        // value a Long, since an int literal would box to Integer and fail the cast in
        // onProgressUpdate.
        publishProgress("loading", count < 0 ? current : count, current, -1L);
        return file;
    }

    /** name.ext -> name(1).ext, name(2).ext ... the first that does not exist. */
    private static File freeName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        File candidate = file;
        // Starts from the existing file, so the first name tried is name(1).ext; a name like .cfg,
        // whose only dot is first, gets no extension split and becomes .cfg(1).
        for (int i = 1; candidate.exists(); i++) {
            candidate = new File(file.getParentFile(), base + "(" + i + ")" + ext);
        }
        return candidate;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        if (callback == null) {
            return;
        }
        if ("rename".equals(values[0])) {
            if (callback instanceof DownloadCallback) {
                ((DownloadCallback<T>) callback).onRename((String) values[1]);
            }
        } else {
            callback.onLoading((Long) values[1], (Long) values[2], (Long) values[3]);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onPostExecute(Object result) {
        if (callback == null) {
            return;
        }
        if (result instanceof Throwable) {
            Throwable t = (Throwable) result;
            // Status errors report their HTTP code and all other failures report 0; a null message
            // arrives as the string null.
            int code = t instanceof HttpResponseException ? ((HttpResponseException) t).getStatusCode() : 0;
            callback.onFailure(t, code, String.valueOf(t.getMessage()));
        } else if (download) {
            callback.onSuccess((T) result);
        } else {
            callback.handleResponse((String) result);
        }
    }

    @Override
    protected void onCancelled() {
        if (callback != null) {
            // The throwable is null here.
            callback.onFailure(null, 0, STOPPED);
        }
    }
}
