package com.qihoo.haosou.service.notify.model;

import java.util.ArrayList;

/**
 * Gson model: each list item has a title and a detail holding one integer number.
 */
public class YaohaoModelBean extends NotifyTemplate {
	private String wid = "";
	private String op = "";
	private String status = "";
	private ArrayList<YaohaoItem> list = new ArrayList<YaohaoItem>();
	public ArrayList<YaohaoItem> getList() {
		return list;
	}
	
	
	@Override
    public String toString() {
        return "NotifyYaohaoModelBean [wid=" + wid + ", op=" + op + ", status="
                + status + ", list=" + list + "]";
    }



    /**
     * Always true; no field is checked.
     */
    public boolean isValid() {
		return true;
	}
	
	 public class YaohaoItem {
		 private String title;
		 private YaohaoDetail detail;
		 
		public String getTitle() {
			return title;
		}
		public YaohaoDetail getDetail() {
			return detail;
		}
		 
		public class YaohaoDetail {
			/**
			 * Defaults to 0 when the JSON omits it.
			 */
			private int number;

			public int getNumber() {
				return number;
			}
		}
	 }
	
}
