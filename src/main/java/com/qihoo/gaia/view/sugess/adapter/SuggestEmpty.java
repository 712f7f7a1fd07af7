package com.qihoo.gaia.view.sugess.adapter;

import com.qihoo.haosou.core.view.ListItemBase;

/**
 * Suggestion list row shown when there is nothing to suggest.
 */
public class SuggestEmpty extends ListItemBase {
}
