/*
 * Holds one recommended hot-news entry and the SQLite mapping used to store it. It has string
 * fields with accessors, Columns naming the columns, DDL building the create and drop statements
 * for the RecommdNewsBean table, and toValues turning a bean into ContentValues for writing. The
 * field item_title is reached through getItemtitle and setItemtitle and stored under the itemtitle
 * column. Every field is a String, so ids are kept as text rather than as numbers.
 */
package com.qihoo.gaia.bean;

import android.content.ContentValues;
import android.provider.BaseColumns;

/**
 * 
 * @description 推荐热点列表数据类
 *
 */
public class RecommdNewsBean {
    public static final String TAB_NAME = "RecommdNewsBean";
    /** 父专题ID */
    private String p_item;
    /**
     * auto_id is the column CREATER marks not null, so a bean without it fails on insert.
     */
    private String auto_id;
    private String title;
    private String item_title;

    private String id;
    /** 热点封面 */
    private String img;
    /** 热点链接 */
    private String url;
    /** 专题ID */
    private String item;

    /** 父专题ID */
    public String getP_item() {
        return p_item;
    }

    /** 父专题ID */
    public void setP_item(String p_item) {
        this.p_item = p_item;
    }

    public String getAuto_id() {
        return auto_id;
    }

    public void setAuto_id(String auto_id) {
        this.auto_id = auto_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    public  String  getItemtitle()
    {
        return item_title;
    }
    public   void   setItemtitle(String itemtitle)
    {
        this.item_title=itemtitle;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    /**
     * Implements BaseColumns for its _ID and _COUNT names, though no column here uses them.
     */
    public static class Columns implements BaseColumns {
        public static final String AUTO_ID       = "auto_id";
        public static final String ID            = "id";
        public static final String TITLE         = "title";
        public static final String ITEMTITLE     = "itemtitle";
        public static final String IMG           = "img";
        public static final String URL           = "url";
        public static final String ITEM          = "item";
        public static final String P_ITEM        = "p_item";
    }

    public static class DDL {
        /**
         * Every column is text and none is a primary key, so SQLite's implicit rowid is the only
         * row identity, and inserting the same entry twice gives two rows.
         */
        public static final String CREATER = "create table if not exists " + TAB_NAME + " ( "
                                                 + Columns.AUTO_ID + " text not null , " + Columns.ID
                                                 + " text," + Columns.TITLE + " text ,"
                                                 + Columns.ITEMTITLE + " text , " + Columns.URL
                                                 + " text , " + Columns.ITEM + " text , "
                                                 + Columns.IMG + " text" + ")";

        public static final String   DROP    = "drop table if exists " + TAB_NAME;
    }
 // 对应于数据库RecommdNewsBean 表结构
    public static ContentValues toValues(RecommdNewsBean bean) {
        // Each getter's value is put as it is, so a null field becomes SQL NULL in that column;
        // passing a null bean throws NullPointerException.
        ContentValues values = new ContentValues();

        values.put(Columns.AUTO_ID          , bean.getAuto_id());        
        values.put(Columns.ID          , bean.getId());
        values.put(Columns.TITLE         , bean.getTitle());
        values.put(Columns.ITEMTITLE      , bean.getItemtitle());
        values.put(Columns.IMG        , bean.getImg());
        values.put(Columns.URL      , bean.getUrl());
        values.put(Columns.ITEM      , bean.getItem());
        values.put(Columns.P_ITEM    , bean.getP_item());

        return values;
    }

}
