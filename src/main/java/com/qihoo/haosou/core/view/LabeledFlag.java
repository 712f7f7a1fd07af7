/*
 * A list item that pairs a display label with a checked state, both public.
 */
package com.qihoo.haosou.core.view;

public class LabeledFlag extends ListItemBase {

	public String label;
	public boolean checked;
	public LabeledFlag(String label, boolean checked){
		this.label = label;
		this.checked = checked;
	}
}
