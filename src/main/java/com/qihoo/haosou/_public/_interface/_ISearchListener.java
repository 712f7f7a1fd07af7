/*
 * onSearch carries the query text and a source tag; onBack carries nothing.
 */
package com.qihoo.haosou._public._interface;

/**
 * Told when the quick search box searches or is left.
 */
public interface _ISearchListener {
    void onSearch(String text, String src);

    void onBack();
}
