package com.qihoo.haosou.service.notify.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model nested as list → entries → result → data. Only list has a default, so the inner
 * getters return null for missing levels.
 */
public class LotteryModelBean extends NotifyTemplate {
	private String wid = "";
	private String op = "";
	private String status = "";
	private ArrayList<LotteryItem> list = new ArrayList<LotteryItem>();
	
	public ArrayList<LotteryItem> getList() {
		return list;
	}
	
	@Override
    public String toString() {
        return "NotifyLotteryModelBean [wid=" + wid + ", op=" + op
                + ", status=" + status + ", list=" + list + "]";
    }



    public boolean isValid() {
		return true;
	}
	
	 public class LotteryItem {
		 private ArrayList<LotteryEntry> entries;

		 public ArrayList<LotteryEntry> getEntries() {
			return entries;
		}
		 
		 public class LotteryEntry {
			 private LotteryResult result;
			 
			public LotteryResult getResult() {
				return result;
			}

			public class LotteryResult {
				 /**
				  * Maps the JSON key "0" under result onto data.
				  */
				 @SerializedName("0")
				 private LotteryData data;

				public LotteryData getData() {
					return data;
				}
				 
				public class LotteryData {
					private String issueNo;
					private String openTime;
					private String lotteryNo;
					
					/**
					 * Each inner list is one group of numbers kept as strings.
					 */
					private ArrayList<ArrayList<String>> numberGroups;

					public String getIssueNo() {
						return issueNo;
					}

					public String getOpenTime() {
						return openTime;
					}

					public String getLotteryNo() {
						return lotteryNo;
					}

					public ArrayList<ArrayList<String>> getNumberGroups() {
						return numberGroups;
					}
				 }
			}
		}
	 }
}
