/*
 * Holds a list of TwoLabelBean items and an endstate flag; both fields are public and also exposed
 * through accessors.
 */
package com.qihoo.gaia.bean;

import java.util.ArrayList;

public class SecondBean {
	public ArrayList<TwoLabelBean> data;
	public boolean endstate;

	public ArrayList<TwoLabelBean> getData() {
		return data;
	}

	public void setData(ArrayList<TwoLabelBean> data) {
		this.data = data;
	}

	public boolean isEndstate() {
		return endstate;
	}

	public void setEndstate(boolean endstate) {
		this.endstate = endstate;
	}

}
