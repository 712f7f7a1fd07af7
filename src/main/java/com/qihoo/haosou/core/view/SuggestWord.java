/*
 * A suggestion row built from its word; matched stays false until it is set.
 */
package com.qihoo.haosou.core.view;

/**
 * A suggested query; matched marks one that is also in the search history.
 */
public class SuggestWord extends ListItemBase {
    public String word;
    public boolean matched;

    public SuggestWord(String word) {
        this.word = word;
    }
}
