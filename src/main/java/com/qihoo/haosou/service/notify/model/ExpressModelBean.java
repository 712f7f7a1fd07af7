package com.qihoo.haosou.service.notify.model;

import java.util.ArrayList;

/**
 * Gson model mirroring the JSON nesting list → info → detail → points → text. Only list has a
 * default; deeper getters return null when a level is absent.
 */
public class ExpressModelBean extends NotifyTemplate {
	private String wid = "";
	private String op = "";
	private String status = "";
	private ArrayList<ExpressItem> list = new ArrayList<ExpressItem>();
	
	
	
	public ArrayList<ExpressItem> getList() {
		return list;
	}

	@Override
    public String toString() {
        return "NotifyExpressModelBean [wid=" + wid + ", op=" + op + ", status="
                + status + ", list=" + list + "]";
    }

    /**
     * Always true; no field is checked.
     */
    public boolean isValid() {
		return true;
	}
	
	 public class ExpressItem {
		 private ExpressInfo info;

		public ExpressInfo getInfo() {
			return info;
		}
		 
		 public class ExpressInfo {
			 private int code;
			 private ExpressDetail detail;
			public int getCode() {
				return code;
			}
			public ExpressDetail getDetail() {
				return detail;
			}
		 
			 public class ExpressDetail {
				 private ArrayList<ExpressPoint> points;

				 public ArrayList<ExpressPoint> getPoints() {
					return points;
				}
				 
				 public class ExpressPoint {
					 private String text;

					public String getText() {
						return text;
					}
				 }
			}
		 }
	 }
}
