package com.qihoo.gaia.bean;

import java.util.ArrayList;

/**
 * 
 * @description 获取热点推荐列表接口响应
 * 
 */
public class NewsListBean extends BaseBean {
    /** 命中热点 */
    private String addlist;
    /** 热点列表 */
    private ArrayList<RecommdNewsBean> data;

    /**
     * @return the addlist
     */
    public String getAddlist() {
        // Kept as a raw string; nothing in this class parses it.
        return addlist;
    }

    /**
     * @param addlist
     *            the addlist to set
     */
    public void setAddlist(String addlist) {
        this.addlist = addlist;
    }

    /**
     * @return the data
     */
    public ArrayList<RecommdNewsBean> getData() {
        // Returns the stored list itself, not a copy; null until setData is called, so callers
        // must check for null.
        return data;
    }

    /**
     * @param data
     *            the data to set
     */
    public void setData(ArrayList<RecommdNewsBean> data) {
        this.data = data;
    }

}
