/*
 * Writes each search query into the search-word history database, stamped with the current time.
 * It is a lazily created singleton with no state of its own.
 */
package com.qihoo.gaia.favorite;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.db.HistorySearchWordDBHelper;

/**
 * Records the words of searches made in the browser into the search-word history.
 */
public class SearchHistoryRecorder {

    private static SearchHistoryRecorder instance;

    public static synchronized SearchHistoryRecorder getInstance() {
        if (instance == null) {
            instance = new SearchHistoryRecorder();
        }
        return instance;
    }

    /**
     * Passes an empty second field and the wall-clock time in milliseconds. The query is stored as
     * given, with no check for null or empty.
     */
    public void recordSearch(String query) {
        HistorySearchWordDBHelper.getInstance(QihooApplication.getInstance())
                .addSearchHistory(query, "", System.currentTimeMillis());
    }
}
