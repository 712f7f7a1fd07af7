/*
 * Card model adding title, subtitle, selection flag and a read-only count.
 */
package com.qihoo.haosou.core.view;

public class CardData extends CardBase {

    public String title;
    public boolean selected;
    public String subtitle;

    private int count;

    public int getCount() {
        return count;
    }

}
