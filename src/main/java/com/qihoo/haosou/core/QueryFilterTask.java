/*
 * Keeps a most-recent-first list of search queries in a static list shared by all instances, read
 * from and written to a JSON file through AssetFileReader. load replaces the list with the file's
 * contents. Each task edits the list on a background thread through the default serial executor
 * and writes the whole list back after a change. getHistory hands out that same list object, so
 * callers see edits as tasks make them.
 */
package com.qihoo.haosou.core;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.haosou.msearchpublic.util.AssetFileReader;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.util.ArrayList;
import java.util.List;

public class QueryFilterTask extends BackgroundTask<String, Void, Void> {
	private static String fileName = "Query_Filter.db";;
	private Context context;
	
	/**
	 * Null until load succeeds or getHistory or an added query creates it.
	 */
	private static List<String> history;
	
	private static int maxSize = 8;
	
    public static boolean load(Context context) {
        boolean success = false;
        if (context != null) {
            String json = new AssetFileReader(context).readFile(fileName);
            if (!TextUtils.isEmpty(json)) {
                Gson gson = new Gson();
                if (json.length() > 0) {
	                history = (List<String>)gson.fromJson(json, new TypeToken<ArrayList<String>>() {
	                }.getType());
                }
                // When the file text is empty, success stays false and the current list is left as
                // it is.
                success = history != null; 
            }
        }

        return success;
    }
    
    private boolean save(){
    	boolean success = false;
    	if(history != null && history.size() >=0 && context != null){
    		try {
    			Gson gson = new Gson();
    			String json = gson.toJson(history);
                success = new AssetFileReader(context).writeFile(fileName,json);
			} catch (Exception e) {
				LogUtil2.logException(e);
			}
    	}
    	
    	return success;
    }

    /**
     * The two-space marker makes the task remove this query, matched case-insensitively (the
     * caller is the delete icon of a history row). Tasks go through the default serial executor,
     * so edits apply one at a time in order.
     */
    public static void add(Context context, String query){
    	if(!TextUtils.isEmpty(query)){
            QueryFilterTask task = new QueryFilterTask(context);
            if(task != null){
            	task.execute(query, "  ");
            }
    		
    	}
    }


    public static List<String> getHistory(){
    	if(history == null){
    		history = new ArrayList<String>();
    	}
    	
    	return history;
    }


    @Override
    protected Void doInBackground(String... params) {
        // With no arguments the task only writes the current list out.
        if(params.length < 1){
        	save();
    	}else{
    		String tag = params[0];
    		if(!TextUtils.isEmpty(tag)){
    			// a second argument of two spaces removes the query instead of adding it
    			if(params.length == 2 && params[1].equals("  ")){
                    // Removes only the first case-insensitive match and then saves; when nothing
                    // matches, nothing is written.
                    for(int i=0; i<history.size(); i++){
                    	String entry = history.get(i);
                    	if(!TextUtils.isEmpty(entry) && entry.equalsIgnoreCase(tag)){
                    		history.remove(i);
                    		save();
                    		return null;
                    	}
                    }
                    return null;
    			}


                if(history == null){
                	history = new ArrayList<String>();
                }
                
                // Drops an existing copy regardless of case, so the query moves to the front
                // instead of appearing twice.
                for(int i=0; i<history.size(); i++){
                	String entry = history.get(i);
                	if(!TextUtils.isEmpty(entry) && entry.equalsIgnoreCase(tag)){
                		history.remove(i);
                		break;
                	}
                }
                
                // Example with maxSize 8: given eight distinct entries and a new query, the last
                // entry is removed and the new one goes to index 0, so the size stays 8; if the
                // query was present, its removal leaves 7 and nothing more is trimmed.
                if(history.size() >= maxSize){
                	history.remove(history.size()-1);
                }
                // Stored as typed, so a re-entered query keeps its newest casing.
                history.add(0, tag);
                
                save();	
                }

    		}
        return null;
    }

    private QueryFilterTask(Context context) {
    	this.context = context;
    }
}
