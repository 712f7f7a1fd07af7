/*
 * Generic result envelope: errno, total and end_state kept as strings, plus a list of items of
 * type T.
 */
package com.qihoo.gaia.bean;

import java.util.ArrayList;
import java.util.List;

public class SearchResponse<T> {
    private String errno;
    private String total;
    private String end_state;
    private List<T> data;

    public SearchResponse() {
        // Starts with an empty list, so getData is non-null unless setData is passed null.
        this.data = new ArrayList<T>();
    }

    public String getErrno() {
        return errno;
    }

    public void setErrno(String errno) {
        this.errno = errno;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getEnd_state() {
        return end_state;
    }

    public void setEnd_state(String end_state) {
        this.end_state = end_state;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
