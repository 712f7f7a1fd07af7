package com.qihoo.haosou.core.ui;

import com.qihoo.haosou.core.floatwindow.ViewFinder;

/**
 * ViewFinder under the name the list adapters use.
 */
public class ViewUtils extends ViewFinder {
}
