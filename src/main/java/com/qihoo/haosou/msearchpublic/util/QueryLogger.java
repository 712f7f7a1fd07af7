/*
 * Lazily creates a single instance, and on that first creation deletes and recreates an empty
 * query log file on external storage. setQuery records the latest query and the wall-clock time at
 * which it was set.
 */
package com.qihoo.haosou.msearchpublic.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class QueryLogger {
    /**
     * Computed once at class load, from the external storage directory at that moment.
     */
    public static final String LOG_PATH = Environment.getExternalStorageDirectory() + "/acmeapp/querylog.txt";
    private volatile static QueryLogger instance;

    private long lastTime = 0;
    private int count = 0;
    private String query;
    private long queryTime;

    public static QueryLogger getInstance() {
        if (instance == null) {
            synchronized(QueryLogger.class) {
                instance = new QueryLogger();
                File file = new File(LOG_PATH);
                if (file.exists()) {
                    file.delete();
                }
                try {
                    // Creation can fail, for example without storage access; the IOException is
                    // only printed, and the instance is still returned.
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return instance;
    }

    public void setQuery(String query) {
        this.query = query;
        queryTime = System.currentTimeMillis();
    }
}
