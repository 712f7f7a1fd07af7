package com.qihoo.haosou.core.view;

/**
 * Header row above the suggestions.
 */
public class SuggestHeader extends ListItemBase {
}
