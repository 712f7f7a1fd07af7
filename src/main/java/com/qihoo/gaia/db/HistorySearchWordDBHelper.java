/*
 * Keeps search words, each with a time and an optional guidSearch, in the HistorySearchWrodsBean
 * table through one shared DatabaseHelper. Adding a word first reads every row, newest first,
 * through getQueryVisitHistory. If a row already holds the word, updateHistory rewrites its time
 * and guidSearch; otherwise _addVisitHistory inserts a new row. Rows are removed by exact time or
 * all at once. The AsyncTask subclass runs the same add-or-update, or rewrites the word of the
 * rows with a given time, off the calling thread. Database errors are logged through LogUtil2, not
 * thrown.
 */
package com.qihoo.gaia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gaia._eventdefs.CountEvents;
import com.qihoo.gaia.bean.HistorySearchWordsBean;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.util.ArrayList;
import java.util.List;

public class HistorySearchWordDBHelper {

    private static DatabaseHelper databaseHelper = null;
    private static HistorySearchWordDBHelper helper = null;

    public interface QueryListener {
    }

    /**
     * Both statics are rebuilt when either is null, so the Context of that call is the one the
     * DatabaseHelper keeps; later calls return the same helper and ignore their context.
     */
    public static HistorySearchWordDBHelper getInstance(Context context) {
        if (databaseHelper == null || helper == null) {
            databaseHelper = new DatabaseHelper(context);
            helper = new HistorySearchWordDBHelper();
        }
        return helper;
    }
    
    /**
     * update record by searchWord
         * @param hsb
         * @return true if any row was updated
         */
        public boolean updateHistory(HistorySearchWordsBean hsb) {
			// Stays 0 when an exception is thrown, so a failed update returns false.
			int row = 0;
	    try {
	          SQLiteDatabase db = databaseHelper.getWritableDatabase();
	              db.beginTransaction();
	
            ContentValues values = new ContentValues();
			values.put("searchWord", hsb.searchWord);
			values.put("time", hsb.time);
			// An empty guidSearch is left out of the values, so the stored column keeps its old
			// value instead of being cleared.
			if(!TextUtils.isEmpty(hsb.guidSearch))
			{
				values.put("guidSearch", hsb.guidSearch);
			}
			// Every row whose searchWord equals hsb.searchWord gets the new time; update returns
			// how many rows matched.
			row = db.update("HistorySearchWrodsBean", values, "searchWord=?",
				                    new String[] { hsb.searchWord  });
               db.setTransactionSuccessful();
               db.endTransaction();
	        } catch (Exception ex) {
	            LogUtil2.logException(ex);
	        }
	
	        if (row <= 0) {
	            return false;
	        } else {
	            return true;
	        }
	
	    }
	public boolean remove(HistorySearchWordsBean hsb) {
		int row = 0;
		try {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			db.beginTransaction();
		
			// The time is turned into its decimal string for the selection, so every row with
			// exactly that time is removed, whatever its word.
			row = db.delete("HistorySearchWrodsBean", "time=?",
					new String[] {"" + hsb.time });
	
				db.setTransactionSuccessful();
				db.endTransaction();
		} catch (Exception ex) {
			LogUtil2.logException(ex);
		}

		if (row <= 0) {
			return false;
		} else {
			return true;
		}
	
	}

	/**
     * delete all records
     * @return true if any row was deleted
     */
	public boolean cleanAllHistory() {
		int row = 0;
		try {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			db.beginTransaction();
		
			// A null where clause removes every row; an empty table gives a count of 0 and so a
			// false result.
			row = db.delete("HistorySearchWrodsBean", null, null);
		
			db.setTransactionSuccessful();
			db.endTransaction();
		
		} catch (Exception ex) {
			LogUtil2.logException(ex);
		}
	
		if (row <= 0) {
			return false;
		} else {
			return true;
		}
	
	}

	
    public void QueryVisitHistory(QueryListener listener) {
    }

    /**
     * Inserts without checking for an existing row with the same word; addSearchHistory and the
     * AsyncTask make that check first. A times string that is not a number, such as "null", makes
     * Long.parseLong throw, which is logged and leaves nothing inserted.
     */
    protected void _addVisitHistory(String searchWord, String guidSearch, String times) {
        if (TextUtils.isEmpty(searchWord)) {
            return;
        }
        try {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put("searchWord", searchWord);
                values.put("guidSearch", guidSearch);
                values.put("time", Long.parseLong(times));
                db.insert("HistorySearchWrodsBean", null, values);
                db.setTransactionSuccessful();
            } finally {
                // Ending the transaction in finally closes it even when insert throws, and it
                // rolls back because setTransactionSuccessful was not reached.
                db.endTransaction();
            }

        } catch (Exception ex) {
            LogUtil2.logException(ex);
        }
    }

    public void onEventMainThread(CountEvents.NamePairEvent e) {
    }

    /**
     * Scans all rows for an exact, case-sensitive match on searchWord: if "news" is already
     * stored, its row gets the new time and guidSearch; otherwise a row is inserted. On the insert
     * path a null times becomes the string "null", which fails to parse and is logged.
     */
    public void addSearchHistory(String searchWord,String guidSearch,Long times) {
    	List<HistorySearchWordsBean> listSearchHistory = getQueryVisitHistory();
    	Boolean isUpdate = false;
    	for(int i = 0;i<listSearchHistory.size();i++){
    		if(listSearchHistory.get(i).searchWord.equals(searchWord)){
    			isUpdate = true;
    		}
    	}
    	if(isUpdate)
    	{
    		HistorySearchWordsBean hsb = new HistorySearchWordsBean();
    		hsb.searchWord = searchWord;
    		hsb.guidSearch = guidSearch;
    		hsb.time = times;
    		updateHistory(hsb);
    	}
    	else
    	{
    		_addVisitHistory(searchWord, guidSearch, String.valueOf(times));
    	}
        
    }
    /**
     * Only rewrites rows that already hold the word; when none match, nothing is inserted and the
     * false result is dropped.
     */
    public void updateSearchHistory(String searchWord,String guidSearch,Long times) {
    	if(!TextUtils.isEmpty(searchWord))
    	{
    		HistorySearchWordsBean hsb = new HistorySearchWordsBean();
    		hsb.searchWord = searchWord;
    		hsb.guidSearch = guidSearch;
    		hsb.time = times;
    		updateHistory(hsb);
    	}
    	
    	
    }
    /**
     * Returns "" for an empty word or when no row matches. The list is newest first and later
     * matches overwrite earlier ones, so when several rows hold the word the oldest row's
     * guidSearch wins.
     */
    public String getGuideSearch(String word)
    {
    	String guideSearch = "";
    	
    	String[] what = new String[1];
    	what[0] = word;
    	if(!TextUtils.isEmpty(word))
    	{
    		List<HistorySearchWordsBean> listSearchHistory = getQueryVisitHistory();
    		
    		for(int i = 0;i<listSearchHistory.size();i++)
    		{
    			if(!TextUtils.isEmpty(listSearchHistory.get(i).searchWord))
    			{
    				if(listSearchHistory.get(i).searchWord.equals(word)){
        				guideSearch = listSearchHistory.get(i).guidSearch;
        			}
    			}
    			
    		}
    	}
    	return guideSearch;
    }
    /**
     * Reads every row ordered by time, newest first. If any step throws, the exception is logged
     * and the rows read so far, possibly none, are returned.
     */
    public List<HistorySearchWordsBean> getQueryVisitHistory() {
        List<HistorySearchWordsBean> list = new ArrayList<HistorySearchWordsBean>();
        try {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            db.beginTransaction();
            Cursor c = db.query("HistorySearchWrodsBean", null, null, null, null, null, "time desc");

            HistorySearchWordsBean hsb = null;
            while (c.moveToNext()) {

                hsb = new HistorySearchWordsBean();
                hsb.id = c.getInt(c.getColumnIndex("id"));
                hsb.searchWord = c.getString(c.getColumnIndex("searchWord"));
                hsb.guidSearch = c.getString(c.getColumnIndex("guidSearch"));
                hsb.time = c.getLong(c.getColumnIndex("time"));
                list.add(hsb);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            c.close();

        } catch (Exception ex) {
            LogUtil2.logException(ex);
        }
        return list;
    }
    /**
     * Takes either three strings (word, guidSearch, time) for the same add-or-update as
     * addSearchHistory, or four strings whose third is "update"; any other count does nothing.
     */
    public class HistorySearchWord extends AsyncTask<String, Void, Void>
    {
    	 @Override
         protected Void doInBackground(String... params) {
             if (params.length == 3) {
        	 List<HistorySearchWordsBean> listSearchHistory = getQueryVisitHistory();
         	Boolean isUpdate = false;
         	for(int i = 0;i<listSearchHistory.size();i++){
         		if(listSearchHistory.get(i).searchWord.equals(params[0])){
         			isUpdate = true;
         		}
         	}
         	if(isUpdate)
         	{
         		HistorySearchWordsBean hsb = new HistorySearchWordsBean();
         		hsb.searchWord = params[0];
         		hsb.guidSearch = params[1];
         		hsb.time = Long.parseLong(params[2]);
         		updateHistory(hsb);
         	}
         	else
         	{
         		_addVisitHistory(params[0], params[1], params[2]);
         	}
             }
             else if (params.length == 4) {
            	 // Four-string form: params[0] is the new word, params[1] an optional guidSearch,
            	 // and params[3] the time that selects the rows.
            	 if(!TextUtils.isEmpty(params[2])&&params[2].equals("update")){
            		 List<HistorySearchWordsBean> listSearchHistory = getQueryVisitHistory();
                  	for(int i = 0;i<listSearchHistory.size();i++)
                  	{
                  		// The row with the matched time gets the word in params[0].
                  		if(listSearchHistory.get(i).time==Long.parseLong(params[3]))
                  		{
                  			ContentValues values = new ContentValues();
                      		values.put("searchWord", params[0]);
                      		if (!TextUtils.isEmpty(params[1]))
                      			values.put("guidSearch", params[1]);
                      		// Runs outside any transaction, and its where clause covers every row
                      		// with that time.
                      		databaseHelper.getWritableDatabase().update("HistorySearchWrodsBean", values, "time=?", new String[] { params[3] });
                  		}
                  		
                  	}
            	 }
                 
             }

             return null;
         }
    }
}
