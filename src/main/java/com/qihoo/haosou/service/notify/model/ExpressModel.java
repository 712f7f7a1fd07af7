/*
 * Exposes the parsed deliveries and three colours renamed from NotifyTemplate. wid, op and status
 * are read only by toString.
 */
package com.qihoo.haosou.service.notify.model;

import java.util.ArrayList;

/**
 * Gson model mirroring the JSON nesting list → info → detail → points → text. Only list has a
 * default; deeper getters return null when a level is absent.
 */
public class ExpressModel extends NotifyTemplate {
	private String wid = "";
	private String op = "";
	private String status = "";
	/**
	 * Starts as an empty list, so getDeliveries is not null when the JSON has no list key.
	 */
	private ArrayList<Delivery> list = new ArrayList<Delivery>();
	
	
	
	public ArrayList<Delivery> getDeliveries() {
		return list;
	}

	@Override
    public String toString() {
        // The printed label differs from the class name, so logs show NotifyExpressModelBean.
        return "NotifyExpressModelBean [wid=" + wid + ", op=" + op + ", status="
                + status + ", list=" + list + "]";
    }

    /**
     * Always true; no field is checked.
     */
    public boolean isValid() {
		return true;
	}

	/**
	 * Always false: the JSON carries no style, so the template colours apply.
	 */
	public boolean isTransparent() {
		return false;
	}

	public int getIconColor() {
		return getIconBgColor();
	}

	public int getTitleLayoutColor() {
		return getTemplateBgColor();
	}

	public int getTitleColor() {
		return getTitleFontColor();
	}
	
	 /**
	  * A walk to a trace text must null-check each level. For example, the item
	  * {"info":{"code":2}} gives code 2 and a null getDetail.
	  */
	 public class Delivery {
		 private Status info;

		public Status getStatus() {
			return info;
		}
		 
		 public class Status {
			 /**
			  * A primitive int, so a missing code reads as 0 and cannot be told apart from an
			  * explicit 0.
			  */
			 private int code;
			 private Detail detail;
			public int getCode() {
				return code;
			}
			public Detail getDetail() {
				return detail;
			}
		 
			 public class Detail {
				 private ArrayList<Trace> points;

				 public ArrayList<Trace> getTraces() {
					return points;
				}
				 
				 public class Trace {
					 private String text;

					public String getText() {
						return text;
					}
				 }
			}
		 }
	 }
}
