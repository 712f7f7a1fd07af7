package com.qihoo.haosou.service.notify.model;

import java.util.ArrayList;

/**
 * Gson model nested as list → info → detail → points → text. Only list has a default, so the inner
 * getters return null for missing levels.
 */
public class ViolationModelBean extends NotifyTemplate {
	private String wid = "";
	private String op = "";
	private String status = "";
	private ArrayList<ViolationItem> list = new ArrayList<ViolationItem>();
	

	public ArrayList<ViolationItem> getList() {
		return list;
	}

	@Override
    public String toString() {
        return "NotifyViolationModelBean [wid=" + wid + ", op=" + op
                + ", status=" + status + ", list=" + list + "]";
    }

    /**
     * Always true; no field is checked.
     */
    public boolean isValid() {
		return true;
	}
	
	 public class ViolationItem {
		 private ViolationInfo info;

		public ViolationInfo getInfo() {
			return info;
		}
		 
		 public class ViolationInfo {			
			 private ViolationDetail detail;

			public ViolationDetail getDetail() {
				return detail;
			}
			 
			 public class ViolationDetail {
				 private ArrayList<ViolationPoint> points;

				public ArrayList<ViolationPoint> getPoints() {
					return points;
				}
				 
				 public class ViolationPoint {
					 private String text;

					public String getText() {
						return text;
					}
					 
				 }
			}
		}
		 
		 
	}
}
