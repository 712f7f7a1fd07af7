/*
 * ListItemBase subclass that adds no fields or behavior of its own.
 */
package com.qihoo.gaia.bean;

import com.qihoo.haosou.core.view.ListItemBase;

public class MoreHistoryItem extends ListItemBase {

}
