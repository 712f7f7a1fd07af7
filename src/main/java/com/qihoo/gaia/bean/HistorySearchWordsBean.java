/*
 * Defines the HistorySearchWrodsBean table of searched words and a list item that holds one row of
 * it. Columns names the columns, DDL builds the create and drop statements, and the public fields
 * mirror the columns.
 */
package com.qihoo.gaia.bean;

import android.provider.BaseColumns;

import com.qihoo.haosou.core.view.ListItemBase;

public class HistorySearchWordsBean extends ListItemBase {
    public static final String TAB_NAME = "HistorySearchWrodsBean";

    public static class Columns implements BaseColumns {
        public static final String SEARCH_WORD = "searchWord";
        public static final String SEARCH_TIME = "time";
        public static final String ID          = "id";
        public static final String GUID_SEARCH = "guidSearch";
    }

    public static class DDL {
        /**
         * The time column is declared "long", which SQLite gives NUMERIC affinity; searchWord must
         * be non-null, while guidSearch may be null.
         */
        public static final String CREATER = "create table if not exists " + TAB_NAME + " ( "
                                                 + Columns.ID + " integer primary key autoincrement, "
                                                 + Columns.SEARCH_WORD + " text not null , "
                                                 + Columns.GUID_SEARCH + " text, "
                                                 + Columns.SEARCH_TIME + " long"
                                                 + ")";

        public static final String   DROP   = "drop table if exists " + TAB_NAME;
    }

    public String searchWord;
    public Long   time;
    public int    id;
    public String guidSearch;
}
