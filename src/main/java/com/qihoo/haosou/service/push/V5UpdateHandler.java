/*
 * Handles version-one control pushes and, for the START_V5 type, checks a rule carried in the
 * message to decide whether to request an update check. getInstance lazily creates one shared
 * instance and keeps the given context in a static field. The rule is parsed again from the raw
 * JSON as a typed response, and the query value counts as a match if it fully matches the rule's
 * regex or equals one listed entry, ignoring case.
 */
package com.qihoo.haosou.service.push;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.qihoo.haosou._public.c.AppContext;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou._public.push.PushMessage;
import com.qihoo.haosou._public.push.PushMessageListener;
import com.qihoo.haosou._public.push.PushResponseBase;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.haosou.service.eventdefs.ServiceEvents;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Handles control pushes. When a START_V5 rule matches the current AppContext.getQuery() value, it
 * posts a CheckUpdateEvent.
 */
public class V5UpdateHandler implements PushMessageListener {
	
	private static V5UpdateHandler instance = null;
	private static Context appContext = null;
	
	
	
	/**
	 * Only the context passed on the first call is kept; later calls return the existing instance
	 * unchanged.
	 */
	public static V5UpdateHandler getInstance(Context context) {
		if(instance == null) {
			instance = new V5UpdateHandler(context);
		}
		return instance;
	}
	
	private V5UpdateHandler(Context context) {
		appContext = context;
	}
	
	/**
	 * Holds a regex pattern and a list of exact values, either of which can trigger the update.
	 */
	public class V5Rule {
		// JSON keys as sent by the server
		@SerializedName("a")
		private String pattern;
		@SerializedName("b")
		private List<String> modules;
		
		public String getPattern() {
			return pattern;
		}
		
		public List<String> getModules() {
			return modules;
		}
	}
	
	@Override
	public void OnMessage(PushResponseBase response, String rawString) {
		LogUtil2.logError("V5Update", "V5 On Message!" + rawString);
		
		// Messages that are not version one, not control module, or not the START_V5 type are
		// ignored.
		PushMessage.version ver = PushMessage.version.GetVersion(response.getVer());
		if (ver == PushMessage.version.VER_ONE) {
			LogUtil2.logInfo("V5Update", "V5 On Message ver=" + ver);
			PushMessage.module module = PushMessage.module.GetModule(response.getModule());
			if(module == PushMessage.module.MOD_CONTROL) {
				LogUtil2.logInfo("V5Update", "V5 On Message module=" + module);
				PushMessage.SEARCH_CTRL_MSG_TYPE type = PushMessage.SEARCH_CTRL_MSG_TYPE.GetMsgType(response.getType());
				LogUtil2.logInfo("V5Update", "V5 On Message type=" + type);
				switch(type) {
				case TYPE_START_V5:{	
					boolean isUpdate = false;
					String myver = AppContext.getQuery();
					LogUtil2.logInfo("V5Update", "V5 On Message Type START V5 myver=" + myver);
					Gson gson = new Gson();
					try {
						LogUtil2.logError("V5Update", "V5 On Message on Response!");
						// The typed rule is parsed from the raw string, because response here is
						// only the base type.
						PushResponseBase.PushResponse<V5Rule> ruleResponse = gson.fromJson(rawString, new TypeToken<PushResponseBase.PushResponse<V5Rule>>(){}.getType());
						if (ruleResponse != null) {
							V5Rule v5Rule = ruleResponse.getMsg();
							if (v5Rule != null) {
								if (!TextUtils.isEmpty(v5Rule.getPattern())) {
									// matches() requires the whole value to match: pattern "5.*"
									// matches "5.2" but not "v5.2".
									isUpdate = Pattern.compile(v5Rule.getPattern()).matcher(myver).matches();
								}
								// The list is consulted only when the pattern did not match; entry
								// "ABC" matches the value "abc".
								if (!isUpdate && v5Rule.getModules() != null) {
									for (String rule : v5Rule.getModules()) {
										if (!TextUtils.isEmpty(rule) && rule.equalsIgnoreCase(myver)) {
											isUpdate = true;
											break;
										}
									}
								}					
								if (isUpdate) {
									LogUtil2.logInfo("V5Update", "V5 On Message start V5!");
									// At most one update-check event is posted per message.
									QEventBus.getEventBus().post(new ServiceEvents.CheckUpdateEvent());
								}
							}
						}
					}catch(JsonSyntaxException e) {
						// Malformed JSON is logged and no event is posted.
						LogUtil2.logException(e);
					}
				} break;
				default:break;
				}
			}
		}


	}

}
