/*
 * Caches recommended-news items in the RecommdNewsBean table, one row per auto_id. Items are saved
 * singly with creatOrUpdateNewsBean, or as a whole list with creatOrUpdateNewsListBean, which
 * numbers them by position. queryAll reads them back and cleanAll removes them. Each method works
 * inside one transaction and closes the database before returning, so the next call reopens it
 * through the DatabaseHelper.
 */
package com.qihoo.gaia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qihoo.gaia.bean.RecommdNewsBean;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.util.ArrayList;

public class HomeRecommdNewsDBHelper {
	DatabaseHelper databaseHelper = null;
	private static HomeRecommdNewsDBHelper mInstance;

    public HomeRecommdNewsDBHelper(Context context) {
    	databaseHelper = new DatabaseHelper(context);
    }
	/**
	 * Synchronized so concurrent first calls create a single instance; the Context of that first
	 * call is kept and later ones are ignored.
	 */
	public static synchronized HomeRecommdNewsDBHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new HomeRecommdNewsDBHelper(context);
        }
        return mInstance;
    }
	/**清除所有
	 */
	public void cleanAll(){
		// Opened outside the try, so a failure to open reaches the caller. The finally block ends
		// the transaction as successful and closes the database whether or not delete threw.
		SQLiteDatabase database = databaseHelper.getWritableDatabase();
        try {
			database.beginTransaction();
			database.delete("RecommdNewsBean", null, null);
		} catch (Exception e) {
			LogUtil2.logException(e);
		}finally{
			database.setTransactionSuccessful();
			database.endTransaction();
			database.close();
		}
	}
	
	/**查询所有
	 */
	public ArrayList<RecommdNewsBean> queryAll(){
		ArrayList<RecommdNewsBean> allList = new ArrayList<RecommdNewsBean>();
		SQLiteDatabase database = databaseHelper.getReadableDatabase();
		// The query also runs before the try, so only errors while reading rows are caught; those
		// leave the rows read so far in the list.
		database.beginTransaction();
		Cursor cursor = database.query("RecommdNewsBean", null, null, null, null, null, null);
		try {
			
		while (cursor.moveToNext()) {
			RecommdNewsBean rnb = new RecommdNewsBean();
			// Every column, auto_id and id included, is read as a string.
			rnb.setAuto_id(cursor.getString(cursor.getColumnIndex("auto_id")));
			rnb.setId(cursor.getString(cursor.getColumnIndex("id")));
			rnb.setImg(cursor.getString(cursor.getColumnIndex("img")));
			rnb.setItem(cursor.getString(cursor.getColumnIndex("item")));
			rnb.setItemtitle(cursor.getString(cursor.getColumnIndex("itemtitle")));
			rnb.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			rnb.setUrl(cursor.getString(cursor.getColumnIndex("url")));
			rnb.setP_item(cursor.getString(cursor.getColumnIndex("p_item")));
			allList.add(rnb);
		}
		} catch (Exception e) {
			LogUtil2.logException(e);
		}finally{
			cursor.close();
			database.setTransactionSuccessful();
			database.endTransaction();
			database.close();
		}
		return allList;
	}

	/**
	 * 按auto_id插入或更新单条数据
	 * @param rnb
     * @return 成功返回true
     */
	public boolean creatOrUpdateNewsBean(RecommdNewsBean rnb){
		/*判断所传值是否为null*/
		if(null == rnb){
			// -1 != -1 is false, so a null bean returns false without touching the database.
			return -1 != -1;
		}
		/*初始化一个long对象*/
		long initLong = -1L;
		try {

			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			db.beginTransaction();
			/*将对象rnb封装成ContentValues格式的对象*/
			ContentValues values = RecommdNewsBean.toValues(rnb);
			Cursor cursor = db.query("RecommdNewsBean", null, "auto_id = ?",
					new String[] { rnb.getAuto_id() }, null, null, null);
			// No row with this auto_id means insert; otherwise the matching rows are overwritten
			// with all of rnb's values.
			if (cursor.getCount() == 0) {
				/*insert*/
				initLong = db.insert("RecommdNewsBean", null, values);
				cursor.close();
				db.setTransactionSuccessful();
				db.endTransaction();
				db.close();
			} else {
				/*update*/
				initLong = db.update("RecommdNewsBean", values,
						"auto_id = ?", new String[] { rnb.getAuto_id() });
				cursor.close();
				db.setTransactionSuccessful();
				db.endTransaction();
				db.close();
			}
		} catch (Exception ex) {
            LogUtil2.logException(ex);
		}
		return initLong == -1 ? false : true;
	}
	
	/**
	 * 此处使用的是数据库的批量化操作，insert or update
	 * should be used carefully!
	 * @return
	 */
	public synchronized boolean creatOrUpdateNewsListBean(ArrayList<RecommdNewsBean> rnbList){
		/*判断所传值是否为null*/
		if(null == rnbList)
			return -1 != -1;
		
		/*初始化一个long对象*/
		long initLong = -1L;
		/*初始化一个SQLiteDatabase对象*/
		SQLiteDatabase database = databaseHelper.getWritableDatabase();
		// The whole list is written in one transaction, and the method is synchronized so two
		// batch calls on the same instance don't interleave.
		database.beginTransaction();
        try {
            
            // With auto_id set from the index, a list of three items is stored as 0, 1 and 2,
            // while rows with higher auto_id left by an earlier, longer list remain.
            for(int i = 0; i < rnbList.size(); i ++){
                /*获取对象rnb*/
                RecommdNewsBean rnb = rnbList.get(i);
                /*按在列表中的位置设置auto_id*/
                rnb.setAuto_id("" + i);
                /*将rnb封装成ContentValues格式的values*/
                ContentValues values = RecommdNewsBean.toValues(rnb);
                /*判断数据表中有没有recommdnewsbean*/
                Cursor cursor = database.query("RecommdNewsBean", null, "auto_id = ?", new String[]{rnb.getAuto_id()}, null, null, null);
                if(cursor.getCount() == 0){
                    /*插入操作*/
                    initLong = database.insert("RecommdNewsBean", null, values);
                }else{
                    /*更新操作*/
                    while (cursor.moveToNext()) {
                        String itemID = cursor.getString(cursor.getColumnIndex("id"));
                        String title = cursor.getString(cursor.getColumnIndex("title"));
                        // A stored row with the same id and title is left as is and initLong keeps
                        // its value, so saving a list that matches every stored row, with no
                        // inserts, returns false.
                        if (itemID.equals(rnb.getId()) && title.equals(rnb.getTitle())){
                        }else {
                            initLong = database.update("RecommdNewsBean", values, "auto_id = ?", new String[]{rnb.getAuto_id()});
                        }
                    }
                }
                /*关闭cursor*/
                cursor.close();
            }
            database.setTransactionSuccessful();
            database.endTransaction();
            database.close();
        }catch(Exception e){
            LogUtil2.logException(e);
            // On an exception the transaction is still marked successful, so rows written before
            // the failure are committed.
            database.setTransactionSuccessful();
            database.endTransaction();
            database.close();
        }
		return initLong == -1 ? false : true;
	}
}
