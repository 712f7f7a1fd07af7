package com.qihoo.haosou.core.util;

/**
 * The keyword highlighter of ActivityUtil under the name the suggestion views use.
 */
public class HighlightHelper extends ActivityUtil {
}
