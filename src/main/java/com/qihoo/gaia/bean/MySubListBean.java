package com.qihoo.gaia.bean;

import java.util.ArrayList;

/**
 * @description 我的订阅列表bean
 * 
 */
public class MySubListBean extends BaseBean {
    /** 数据 */
    private ArrayList<MySubBean> data;

    /**
     * @return the data
     */
    public ArrayList<MySubBean> getData() {
        // Returns the stored list itself, not a copy; null until setData is called.
        return data;
    }

    /**
     * @param data
     *            the data to set
     */
    public void setData(ArrayList<MySubBean> data) {
        this.data = data;
    }

}
