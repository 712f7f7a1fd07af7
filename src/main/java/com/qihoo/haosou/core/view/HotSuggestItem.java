/*
 * Row data for one hot word; hotLevel is a plain field that getHotLevel also exposes.
 */
package com.qihoo.haosou.core.view;

/**
 * A hot-word row: title shown, keyword searched, rising marks a climbing word.
 */
public class HotSuggestItem extends ListItemBase {
    public String title;
    public String keyword;
    public boolean rising;
    public int hotLevel;

    public int getHotLevel() {
        return hotLevel;
    }
}
