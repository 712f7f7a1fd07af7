/*
 * Exposes the parsed violation items and four colours renamed from NotifyTemplate. isValid is
 * fixed at true and isDefaultStyle at false; wid, op and status are read only by toString.
 */
package com.qihoo.haosou.service.notify.model;

import java.util.ArrayList;

/**
 * Gson model nested as list → info → detail → points → text. Only list has a default, so the inner
 * getters return null for missing levels.
 */
public class ViolationModel extends NotifyTemplate {
	private String wid = "";
	private String op = "";
	private String status = "";
	/**
	 * Starts as an empty list, so getItems is not null when the JSON omits list.
	 */
	private ArrayList<ViolationItem> list = new ArrayList<ViolationItem>();
	

	public ArrayList<ViolationItem> getItems() {
		return list;
	}

	@Override
    public String toString() {
        // The printed label differs from the class name, so logs show NotifyViolationModelBean.
        return "NotifyViolationModelBean [wid=" + wid + ", op=" + op
                + ", status=" + status + ", list=" + list + "]";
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
	public boolean isDefaultStyle() {
		return false;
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
	
	 /**
	  * A keyword text is reached through getDetail, getSection and getKeywords, and each can
	  * return null. For example, the item {"info":{}} gives a detail whose getSection is null.
	  */
	 public class ViolationItem {
		 private ViolationDetail info;

		public ViolationDetail getDetail() {
			return info;
		}
		 
		 public class ViolationDetail {			
			 private ViolationSection detail;

			public ViolationSection getSection() {
				return detail;
			}
			 
			 public class ViolationSection {
				 private ArrayList<ViolationKeyword> points;

				public ArrayList<ViolationKeyword> getKeywords() {
					return points;
				}
				 
				 public class ViolationKeyword {
					 private String text;

					public String getText() {
						return text;
					}
					 
				 }
			}
		}
		 
		 
	}
}
