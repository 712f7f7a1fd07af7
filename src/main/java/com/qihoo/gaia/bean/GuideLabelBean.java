/*
 * BaseBean subclass carrying a list of TwoLabelBean items in data, read and written through plain
 * accessors.
 */
package com.qihoo.gaia.bean;

import java.util.ArrayList;

public class GuideLabelBean extends BaseBean{
	private ArrayList<TwoLabelBean> data;

	public ArrayList<TwoLabelBean> getData() {
		return data;
	}

	public void setData(ArrayList<TwoLabelBean> data) {
		this.data = data;
	}

}
