/*
 * Exposes the parsed draws plus four colours renamed from NotifyTemplate. isValid is always true
 * and isTransparent always false. The prize getters rename JSON fields; for example, getPeriod
 * returns issueNo.
 */
package com.qihoo.haosou.service.notify.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model nested as list → entries → result → data. Only list has a default, so the inner
 * getters return null for missing levels.
 */
public class LotteryModel extends NotifyTemplate {
	private String wid = "";
	private String op = "";
	private String status = "";
	/**
	 * Defaults to an empty list, so a payload without list yields no draws instead of null.
	 */
	private ArrayList<Draw> list = new ArrayList<Draw>();
	
	public ArrayList<Draw> getDraws() {
		return list;
	}
	
	@Override
    public String toString() {
        // The printed label differs from the class name, so logs show NotifyLotteryModelBean.
        return "NotifyLotteryModelBean [wid=" + wid + ", op=" + op
                + ", status=" + status + ", list=" + list + "]";
    }



    public boolean isValid() {
		return true;
	}

	/**
	 * Always false: the JSON carries no style, so the template colours apply.
	 */
	public boolean isTransparent() {
		return false;
	}

	public int getTextColor() {
		return getSnippetFontColor();
	}

	public int getNameColor() {
		return getTitleFontColor();
	}

	public int getIconColor() {
		return getIconBgColor();
	}

	public int getContentColor() {
		return getTemplateBgColor();
	}
	
	 /**
	  * Reaching a prize means null-checking getEntries, getResult and getPrize in turn. For
	  * example, {"result":{}} gives a Result whose getPrize is null.
	  */
	 public class Draw {
		 private ArrayList<Entry> entries;

		 public ArrayList<Entry> getEntries() {
			return entries;
		}
		 
		 public class Entry {
			 private Result result;
			 
			public Result getResult() {
				return result;
			}

			public class Result {
				 /**
				  * Maps the JSON key "0" under result onto data.
				  */
				 @SerializedName("0")
				 private Prize data;

				public Prize getPrize() {
					return data;
				}
				 
				/**
				 * Every field is a String, so the amount, times and numbers keep the JSON text as
				 * given and are never parsed or checked.
				 */
				public class Prize {
					private String name;
					private String issueNo;
					private String amount;
					private String openTime;
					private String lotteryNo;
					
					/**
					 * Each inner list is one group of numbers kept as strings.
					 */
					private ArrayList<ArrayList<String>> numberGroups;

					public String getName() {
						return name;
					}

					public String getPeriod() {
						return issueNo;
					}

					public String getOpenTime() {
						return openTime;
					}

					public String getLotteryNo() {
						return lotteryNo;
					}

					public String getAmount() {
						return amount;
					}

					/**
					 * Null when the JSON has no numberGroups. Otherwise [["01","02"],["07"]] holds
					 * two groups.
					 */
					public ArrayList<ArrayList<String>> getNumbers() {
						return numberGroups;
					}
				 }
			}
		}
	 }
}
