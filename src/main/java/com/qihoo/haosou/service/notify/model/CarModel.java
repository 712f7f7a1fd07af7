/*
 * Holds a Gson-parsed list whose items pair a title with a numeric state, plus colour getters
 * renamed from NotifyTemplate. Because isHidden negates isValid, it is always false.
 */
package com.qihoo.haosou.service.notify.model;

import java.util.ArrayList;

/**
 * Gson model: each list item has a title and a detail holding one integer number.
 */
public class CarModel extends NotifyTemplate {
	private String wid = "";
	private String op = "";
	private String status = "";
	/**
	 * Initialised so that getItems returns an empty list rather than null when the JSON omits
	 * list.
	 */
	private ArrayList<CarModelItem> list = new ArrayList<CarModelItem>();
	public ArrayList<CarModelItem> getItems() {
		return list;
	}
	
	
	@Override
    public String toString() {
        // The printed label differs from the class name, so logs show NotifyYaohaoModelBean.
        return "NotifyYaohaoModelBean [wid=" + wid + ", op=" + op + ", status="
                + status + ", list=" + list + "]";
    }



    /**
     * Always true; no field is checked.
     */
    public boolean isValid() {
		return true;
	}

	public boolean isHidden() {
		return !isValid();
	}

	public int getIconBackgroundColor() {
		return getIconBgColor();
	}

	public int getContentBackgroundColor() {
		return getTemplateBgColor();
	}

	public int getTitleColor() {
		return getTitleFontColor();
	}

	public int getSnippetColor() {
		return getSnippetFontColor();
	}

	public int getTimeColor() {
		return getTimeFontColor();
	}
	
	 /**
	  * title and detail stay null when the JSON omits them, so callers must null-check getState
	  * before calling getCode.
	  */
	 public class CarModelItem {
		 private String title;
		 private State detail;
		 
		public String getText() {
			return title;
		}
		public State getState() {
			return detail;
		}
		 
		public class State {
			/**
			 * Defaults to 0 when the JSON omits it.
			 */
			private int number;

			public int getCode() {
				return number;
			}
		}
	 }
	
}
