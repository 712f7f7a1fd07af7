/*
 * Holds the parameters of one search request as public mutable fields: the query, a SearchType, a
 * TabMode and an OpenMode. The source, enabled flag, timestamp and tag are set only by the
 * eight-argument constructor.
 */
package com.qihoo.gaia.view.searchview;

public class SearchParams {
    public static enum TabMode {
        newTab,
        currTab,
        replace
    }

    public static enum OpenMode {
        current,
        home,
        keep
    }

    public String query;
    public SearchType type;
    public TabMode tabMode;
    public OpenMode openMode;
    public String source;
    /**
     * Boxed, and false for the two shorter constructors; the full constructor replaces it with
     * whatever is passed, null included.
     */
    public Boolean enabled = false;
    public Long timestamp;
    public String tag;

    public SearchParams(String query, TabMode tabMode, OpenMode openMode) {
        // Delegates with type left null.
        this(query,null,tabMode,openMode);
    }


    public SearchParams(String query, SearchType type, TabMode tabMode, OpenMode openMode) {
        this.query = query;
        this.type = type;
        this.tabMode = tabMode;
        this.openMode = openMode;
    }

    public SearchParams(String query, SearchType type, TabMode tabMode, OpenMode openMode, String source, Boolean enabled, Long timestamp,String tag) {
        this.query = query;
        this.type = type;
        this.tabMode = tabMode;
        this.openMode = openMode;
        this.source = source;
        this.enabled = enabled;
        this.timestamp = timestamp;
        this.tag = tag;
    }
}
