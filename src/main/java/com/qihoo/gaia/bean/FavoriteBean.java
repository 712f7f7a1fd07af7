/*
 * Describes the FavoriteBean SQLite table and one row of it. TAB_NAME and the Columns constants
 * name the table and its columns, DDL holds the create and drop statements built from those names,
 * and the public fields carry a row's values in memory. CREATER makes id an autoincrementing
 * integer key and requires url. It gives isFolder a default of 0 and parentId a default of -1, so
 * inserts may leave those three out. Both statements use "if not exists" or "if exists", so
 * running either one twice does not fail. No code here moves data between the fields and the
 * columns.
 */
package com.qihoo.gaia.bean;

import android.provider.BaseColumns;

import java.util.Date;

public class FavoriteBean {
    public static final String TAB_NAME = "FavoriteBean";
    
    /**
     * Implementing BaseColumns also brings in its _ID and _COUNT names, but this table keys on the
     * plain id column.
     */
    public static class Columns implements BaseColumns {
        public static final String URL = "url";
        public static final String TITLE = "title";
        public static final String FAVICON = "favicon";
        public static final String TIME = "time";
        public static final String FOLDER = "isFolder";
        public static final String PARENTID = "parentId";
        public static final String ORIGINALURL = "originalUrl";
        public static final String ID = "id";
        public static final String SUMMARY = "summary";
        public static final String IMG = "img";
        public static final String QUERY = "query";
        public static final String SITE = "site";
        public static final String ICON = "icon";
        public static final String IS_LOCAL = "isLocal";
        public static final String LOCAL_STATUS = "localStatus";
    }

    public static class DDL {
        public static final String CREATER = "create table if not exists " + TAB_NAME + " ( "
                                                 + Columns.ID           + " integer primary key autoincrement, " 
                                                 + Columns.URL          + " text not null , " 
                                                 + Columns.ORIGINALURL  + " text , " 
                                                 + Columns.TITLE        + " text,"
                                                 + Columns.FAVICON      + " text ,"
                                                 + Columns.TIME         + " integer ,"
                                                 + Columns.FOLDER       + " integer not null default 0, "
                                                 + Columns.PARENTID     + " integer not null default -1"
                                             + " )";
                                                 
        public static final String   DROP   = "drop table if exists " + TAB_NAME;
    }

    public String summary;
    public String img;
    public String query;
    public String site;
    public String icon;
    public int id;
    public int isLocal;
    public String title;
    public String url;
    public Date time;
    public int localStatus;
}
