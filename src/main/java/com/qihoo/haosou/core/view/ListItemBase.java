package com.qihoo.haosou.core.view;

/**
 * Common type of the rows a suggestion or history list holds; adapters tell rows apart by class.
 */
public class ListItemBase {
}
