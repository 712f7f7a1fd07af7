/*
 * Keeps the plugin update entries parsed from config/update.xml under the plugin folder and, on
 * doUpdate, runs them through an UpdateFilter on a new thread. init must run first, because it
 * stores the context that reload, the installed-version lookup and download all use. reload swaps
 * in a whole new list, and doUpdate works on a copy of it, so a reload during a run does not
 * change that run. For each entry, the installed manifest of the same tag decides whether it is
 * newer. A newer entry is downloaded to download/<tag>.tmp and passed to onComplete, and any
 * failure goes to onThrowException.
 */
package com.qihoo.plugin.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qihoo.plugin.bean.UpdateInfo;
import com.qihoo.plugin.core.Log;
import com.qihoo.plugin.core.PluginManager;
import com.qihoo.plugin.infos.XmlManiFest;
import com.qihoo.plugin.manifest.ManiFestUpdateHandler;
import com.qihoo.xmlbind.XmlElement;
import com.qihoo.xmlbind.XmlParser;
import com.qihoo.xmlbind.XmlRoot;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Plugin updates, run in the ":plugin" process: reads files/plugin/config/update.xml, downloads
 * the entries the filter accepts and hands each download to the filter's onComplete.
 */
public class PluginUpdateManager {

    private static final String TAG = "PluginUpdateManager";
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static PluginUpdateManager instance;

    /**
     * Application context when there is one, set by init; every path lookup below depends on it.
     */
    private Context context;
    /**
     * Only ever replaced as a whole by reload, never changed in place, so copying it in doUpdate
     * gives a consistent snapshot.
     */
    private List<UpdateInfo> updateList = new ArrayList<UpdateInfo>();
    private UpdateFilter globalFilter;

    /**
     * XML binding: a root <update> element with repeated <plugin> children, each bound to an
     * UpdateInfo.
     */
    @XmlRoot(name = "update")
    public static class UpdateConfig {
        @XmlElement(name = "plugin", list = true, type = UpdateInfo.class)
        public List<UpdateInfo> plugins;
    }

    /**
     * Synchronized so two threads making the first call still share one instance.
     */
    public static synchronized PluginUpdateManager getInstance() {
        if (instance == null) {
            instance = new PluginUpdateManager();
        }
        return instance;
    }

    public static File getConfigFile(Context context) {
        return new File(PluginManager.getPluginDir(context), "config/update.xml");
    }

    public void init(Context context) throws Exception {
        // Prefers the application context so the singleton does not hold an activity; falls back
        // to the given context when getApplicationContext returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        reload();
    }

    /** Reads the update list again; no config file means no updates. */
    public void reload() throws Exception {
        // A fresh list is assigned only at the end, so a parse or read exception leaves the
        // previous list in place.
        List<UpdateInfo> list = new ArrayList<UpdateInfo>();
        File file = getConfigFile(context);
        if (file.isFile()) {
            InputStream in = new FileInputStream(file);
            try {
                UpdateConfig config = XmlParser.parse(UpdateConfig.class, in);
                // A null parse result or an <update> with no <plugin> children gives an empty list
                // rather than an error.
                if (config != null && config.plugins != null) {
                    list.addAll(config.plugins);
                }
            } finally {
                // Closed in finally so the file is released even when parsing throws.
                in.close();
            }
        }
        updateList = list;
    }

    /** Used by doUpdate(null). */
    public void setGlobalUpdateListener(UpdateFilter filter) {
        globalFilter = filter;
    }

    public boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Checks and downloads on a worker thread. */
    public void doUpdate(UpdateFilter filter) {
        // An explicit filter wins, the global one is the fallback, and with neither nothing is
        // checked or downloaded.
        final UpdateFilter f = filter != null ? filter : globalFilter;
        if (f == null) {
            return;
        }
        // Snapshot taken on the caller's thread before the worker starts.
        final List<UpdateInfo> list = new ArrayList<UpdateInfo>(updateList);
        // All filter callbacks, including onComplete, run on this worker thread, not on the
        // caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                update(f, list);
            }
        }, TAG).start();
    }

    /**
     * Fixed order: onCheckUpdate, then onUpdateList, then onUpdate per entry. The loop walks the
     * same list object that onUpdateList received, so changes the filter makes to it decide what
     * is downloaded.
     */
    void update(UpdateFilter filter, List<UpdateInfo> list) {
        if (!filter.onCheckUpdate() || !filter.onUpdateList(list)) {
            return;
        }
        for (UpdateInfo info : list) {
            // Example: installed versionCode 3 and entry 4 gives isUpdate true; equal codes, or
            // installed 5, give false; a tag with no installed manifest always counts as an
            // update.
            XmlManiFest installed = ManiFestUpdateHandler.getInstance().getPluginByTag(context, info.getTag());
            boolean isUpdate = installed == null || installed.versionCode < info.getVersionCode();
            // onUpdate is called for every entry, newer or not, but a download happens only when
            // it returns true and the entry is newer.
            if (!filter.onUpdate(isUpdate, info) || !isUpdate) {
                continue;
            }
            // Each entry has its own try, so one failed download or install does not stop the
            // remaining entries; exceptions thrown by onComplete also reach onThrowException.
            try {
                File file = download(info);
                filter.onComplete(info, file, System.currentTimeMillis());
            } catch (Exception e) {
                filter.onThrowException(info, e);
            }
        }
    }

    private File download(UpdateInfo info) throws Exception {
        // The download folder is created if missing.
        File dir = new File(PluginManager.getPluginDir(context), "download");
        dir.mkdirs();
        // One fixed name per tag, so downloading the same tag again overwrites the earlier .tmp
        // file.
        File file = new File(dir, info.getTag() + ".tmp");
        HttpURLConnection conn = (HttpURLConnection) new URL(info.getUrl()).openConnection();
        // 15 s to connect, and 30 s for each read to deliver data.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        try {
            // Any status other than 200 is turned into an IOException, so error pages are never
            // written to the file.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode() + " for " + info.getUrl());
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                // read returns -1 at end of stream, which ends the loop.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            // A content length of -1 (unknown, as with chunked responses) skips the check.
            // Example: a length header of 1048576 with 1000000 bytes written throws "truncated".
            if (conn.getContentLength() >= 0 && file.length() != conn.getContentLength()) {
                throw new java.io.IOException("truncated " + info.getUrl());
            }
        } finally {
            // Runs on success and on every exception after the connection opened.
            conn.disconnect();
        }
        Log.i(TAG, "downloaded " + info);
        return file;
    }
}
