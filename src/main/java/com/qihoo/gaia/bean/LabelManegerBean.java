/*
 * BaseBean subclass carrying a list of BigLabelBean items in data, exposed through plain
 * accessors.
 */
package com.qihoo.gaia.bean;

import java.util.ArrayList;

public class LabelManegerBean extends BaseBean {
	private ArrayList<BigLabelBean> data;

	public ArrayList<BigLabelBean> getData() {
		return data;
	}

	public void setData(ArrayList<BigLabelBean> data) {
		this.data = data;
	}

}
