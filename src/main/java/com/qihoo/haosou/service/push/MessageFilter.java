/*
 * Keeps a newest-first list of push message ids, stored as a JSON string array in msgfilter.db, so
 * a repeated push can be recognised. load restores the list from storage, contains checks an id
 * against it, and add prepends an id and writes the whole list back.
 */
package com.qihoo.haosou.service.push;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.haosou.msearchpublic.util.FileStorage;

import java.util.ArrayList;
import java.util.List;

public class MessageFilter {
	private List<String> ids = new ArrayList<String>();
	private Context context;
	private final String fileName = "msgfilter.db";
	
	public MessageFilter(Context context) {
		this.context = context;
	}
	
	private boolean save(String deviceId) {
		Gson gson = new Gson();
		String json = gson.toJson(this.ids);
		return new FileStorage(this.context).write(fileName, json);
	}
	
	public boolean load(String deviceId) {
		FileStorage fs = new FileStorage(this.context);
		String json = fs.read(this.fileName);
		// A missing or empty file returns false and leaves the current list unchanged.
		if(json != null && json.length() >= 1) {
			Gson gson = new Gson();
			if(json.length() > 0) {
				this.ids = gson.fromJson(json, new TypeToken<ArrayList<String>>(){}.getType());
			}
			return true;
		}else {
			return false;
		}
	}
	
	public boolean contains(String id) {
		boolean contains = false;
		// Comparison ignores case and skips empty stored entries, so "AB12" matches a stored
		// "ab12".
		for(int i = 0; i < this.ids.size(); i++) {
			String msg = this.ids.get(i);
			if (!TextUtils.isEmpty(msg)) {
				if(msg.equalsIgnoreCase(id)) {
					contains = true;
					break;
				}
			}
		}
		return contains;
	}
	
	public void add(String id, String deviceId) {
		if(!TextUtils.isEmpty(id)) {
			this.ids.add(0, id);
			// The cap is checked after inserting: with 99 ids, adding one makes 100 and the oldest
			// is removed, so at most 99 remain.
			if(this.ids.size() >= 100) {
				int lastIndex = this.ids.size() - 1;
				this.ids.remove(lastIndex);
			}
			this.save(deviceId);
		}
	}
}
