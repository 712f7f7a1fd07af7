/*
 * Interface supplying an int icon for each tab position, and whether any icons exist.
 */
package com.qihoo.gaia.view.indicator;

public interface TabIconProvider
{
    int getTabIcon(int position);
    boolean hasIcons();
}
