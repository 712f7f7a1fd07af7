/*
 * Row model and SQLite schema for the search history table; DDL builds the create and drop
 * statements from TAB_NAME and the Columns names, which mirror the public fields.
 */
package com.qihoo.gaia.bean;

import android.provider.BaseColumns;

import java.util.Date;

public class HistorySearchBean {
    public final static String TAB_NAME = "HistorySearchBean";

    public int id; // [主键]

    public String displayName;

    public String url;

    public boolean isAppSearch = false; // 是否是下载搜索

    public Date time; // [保存/更新的时间]

    public static class DDL {
        /**
         * The key column is "id", not the _id from BaseColumns; isAppSearch and time are declared
         * integer, so they are stored as numbers rather than as boolean or Date.
         */
        public final static String CREATER = "create table if not exists " + TAB_NAME + " ( "
                + Columns.ID + " integer primary key autoincrement, " + Columns.DISPLAYNAME
                + " text not null , " + Columns.URL + " text , " + Columns.ISAPPSEARCH
                + " integer," + Columns.TIME + " integer)";
        public final static String DROP = "drop table if exists " + TAB_NAME;
    }

    public static class Columns implements BaseColumns {
        public final static String ID = "id";

        public final static String DISPLAYNAME = "displayName";

        public final static String URL = "url";

        public final static String ISAPPSEARCH = "isAppSearch"; // 是否是下载搜索

        public final static String TIME = "time"; // [保存/更新的时间]
    }
}
