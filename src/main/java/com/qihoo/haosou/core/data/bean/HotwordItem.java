/*
 * Plain holder for one hot word with public mutable fields and no logic; unset fields keep Java
 * defaults of null, false or 0.
 */
package com.qihoo.haosou.core.data.bean;

/**
 * One hot word. The loader fills the feed fields (title, search word, stats); text, tag and
 * rising are what the hot-word card shows, clicks on and marks.
 */
public class HotwordItem {
    public String title;
    public String recordTime;
    public String searchWord;
    public boolean isNew;
    public boolean isHot;
    public int count;

    public String text;
    public String tag;
    public boolean rising;
}
