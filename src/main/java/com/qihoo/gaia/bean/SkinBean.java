/*
 * Holds one skin background record and its mapping to the SkinBean SQLite table. Public fields
 * carry the values, Columns names the columns, DDL builds the create and drop statements, and
 * toValues converts a bean to ContentValues for writing. The applied time arrives as a Date, while
 * the start and end dates arrive as strings; toValues turns all of them into millisecond numbers.
 */
package com.qihoo.gaia.bean;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.qihoo.gaia.intent.FormatUtils;

import java.util.Date;

/**
 * 皮肤数据类,对应表SkinBean结构
 * 
 */
public class SkinBean {
    public static final String TAB_NAME = "SkinBean";

    public String skin_bg_id; //皮肤id
    public String skin_bg_url; //皮肤图片url原图
    public String skin_blur_bg_url; //皮肤图片url虚化图
    public String skin_thum_url; //皮肤缩略图

    public Date    skin_bg_time; //皮肤应用时间（档日期）
    public String  skin_bg_auto; //用于去重
    public String  skin_bg_name; //音图大赛中皮肤图名字

    public String skin_starttime; //开始日期
    public String skin_endtime; //结束日期
    
    public long starttime;  //将skin_starttime转为时间戳
    public long endtime;    //将skin_endtime转为时间戳

    public long setskintime;      //记录设置本地皮肤时间
    
    
    /**
     * The last three constants name the millisecond values toValues writes; the raw skin_starttime
     * and skin_endtime strings have no column of their own.
     */
    public static class Columns implements BaseColumns {
        public static final String ID            = "id";
        public static final String SKIN_BG_ID    = "skin_bg_id";
        public static final String SKIN_BG_URL   = "skin_bg_url";
        public static final String SKIN_BLUR_BG_URL  = "skin_blur_bg_url";
        public static final String SKIN_THUM_URL = "skin_thum_url";
        public static final String SKIN_BG_TIME  = "skin_bg_time";
        public static final String SKIN_BG_AUTO  = "skin_bg_auto";
        public static final String SKIN_BG_NAME  = "skin_bg_name";
        
        public static final String SKIN_STARTTIME= "starttime";
        public static final String SKIN_ENDTIME= "endtime";
        public static final String SET_SKIN_TIME="setskintime";
    }

    public static class DDL {
        public static final String CREATER = "create table if not exists " + TAB_NAME + " ( "
                                                 + Columns.ID                + " integer primary key autoincrement, "
                                                 + Columns.SKIN_BG_ID        + " text not null , "
                                                 + Columns.SKIN_BG_URL       + " text, "
                                                 + Columns.SKIN_BLUR_BG_URL  + " text , "
                                                 + Columns.SKIN_THUM_URL     + " text,"
                                                 + Columns.SKIN_BG_TIME      + " integer ,"
                                                 + Columns.SKIN_BG_AUTO      + " text,"
                                                 + Columns.SKIN_BG_NAME      + " text"
                                                 + " )";

        public static final String   DROP   = "drop table if exists " + TAB_NAME;
    }

    /**
     * Does not put id, which leaves the autoincrement key to SQLite. setskintime is copied as it
     * is, so an unset value is written as 0.
     */
    public static ContentValues toValues(SkinBean bean) {
        ContentValues values = new ContentValues();
        values.put(Columns.SKIN_BG_ID          , bean.skin_bg_id);
        values.put(Columns.SKIN_BG_URL        , bean.skin_bg_url);
        values.put(Columns.SKIN_BLUR_BG_URL      , bean.skin_blur_bg_url);
        values.put(Columns.SKIN_THUM_URL      , bean.skin_thum_url);
        // A missing skin_bg_time is replaced by the current time, so this column always gets a
        // value.
        values.put(Columns.SKIN_BG_TIME    , bean.skin_bg_time != null ? bean.skin_bg_time.getTime() : System.currentTimeMillis());
        values.put(Columns.SKIN_BG_AUTO    , bean.skin_bg_auto);
        values.put(Columns.SKIN_BG_NAME    , bean.skin_bg_name);

        // 结束时间为结束日期的次日零点
        values.put(Columns.SKIN_STARTTIME, bean.skin_starttime != null ? FormatUtils.parseDateToMillis(bean.skin_starttime)+0 : (long)0);
        // A null date string is stored as 0. Otherwise the start is stored exactly as parsed,
        // while the end gets 24*3600*1000 = 86,400,000 ms added; a parsed end of 1,000,000,000,000
        // is stored as 1,000,086,400,000. The l suffix makes that last multiplication a long one.
        values.put(Columns.SKIN_ENDTIME  , bean.skin_endtime != null ? FormatUtils.parseDateToMillis(bean.skin_endtime)+24*3600*1000l : (long)0);
        
        values.put(Columns.SET_SKIN_TIME, bean.setskintime);
        return values;
    }

    
}
