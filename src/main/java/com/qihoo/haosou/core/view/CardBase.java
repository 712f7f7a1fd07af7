package com.qihoo.haosou.core.view;

/**
 * Common type of card and URL-suggestion entries.
 */
public class CardBase {
}
