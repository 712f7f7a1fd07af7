/*
 * Stores skin records in the "SkinBean" table of a DatabaseHelper database and reads them back as
 * SkinBean objects. Each public method opens the database, wraps its work in a transaction, then
 * ends the transaction and closes the database itself, so no connection is held between calls. All
 * reads go through getSkinBean, which maps one cursor row onto a bean. creatOrUpdateSkin inserts a
 * skin whose skin_bg_id is new, or merges it with the stored row and writes only when a field
 * really differs.
 */
package com.qihoo.gaia.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.qihoo.gaia.bean.SkinBean;
import com.qihoo.gaia.intent.FormatUtils;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SkinDBHelper {

	/**
	 * Opened and closed again on each call below; the instance is shared by every method of this
	 * helper.
	 */
	DatabaseHelper databaseHelper = null;

	private static SkinDBHelper mInstance;

	/**
	 * Lazily creates one shared helper; synchronized so two threads calling at once do not build
	 * two instances.
	 */
	public static synchronized SkinDBHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SkinDBHelper(context);
		}
		return mInstance;
	}

	public SkinDBHelper(Context context) {
		databaseHelper = new DatabaseHelper(context);
	}

	/**
	 * Deletes every row of the table; a failure is logged and the transaction is still marked
	 * successful and ended in finally.
	 */
	public void cleanAllSkin() {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			db.delete("SkinBean", null, null);
		} catch (Exception e) {
			LogUtil2.logException(e);
		} finally {
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * Returns one bean per row in table order, or an empty list when the table is empty or reading
	 * fails.
	 */
	public List<SkinBean> queryAll() {
		List<SkinBean> list = new ArrayList<SkinBean>();
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		db.beginTransaction();
		Cursor cursor = db.query("SkinBean", null, null,
				null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				SkinBean bean = new SkinBean();
				getSkinBean(cursor, bean);
				list.add(bean);
			}
		} catch (Exception e) {
			LogUtil2.logException(e);
		} finally {
			cursor.close();
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		}
		return list;
	}

	/**
	 * Matches skin_bg_auto exactly and orders newest skin_bg_time first, so index 0 of the list is
	 * the most recent match.
	 */
	public List<SkinBean> queryBySkinAuto(String skinAuto) {
		List<SkinBean> list = new ArrayList<SkinBean>();
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		db.beginTransaction();
		Cursor cursor = db.query("SkinBean", null,
				"skin_bg_auto = ?",
				new String[] { skinAuto }, null, null,
				"skin_bg_time desc");
		try {
			while (cursor.moveToNext()) {
				SkinBean bean = new SkinBean();
				getSkinBean(cursor, bean);
				list.add(bean);
			}
		} catch (Exception e) {
			LogUtil2.logException(e);
		} finally {
			cursor.close();
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		}
		return list;
	}
	/**
	 * Returns a fresh, unfilled SkinBean when no row matches; if several rows share the id, the
	 * loop overwrites the bean and the last row read wins.
	 */
	public SkinBean queryById(String skinId){
		SkinBean bean = new SkinBean();
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		db.beginTransaction();
		Cursor cursor = db.query("SkinBean", null,
				"skin_bg_id = ?",
				new String[] { skinId }, null, null,
				null);
		try {
			while (cursor.moveToNext()) {
				getSkinBean(cursor, bean);
			}
		} catch (Exception e) {
			LogUtil2.logException(e);
		} finally {
			cursor.close();
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		}
		return bean;
	}

	/**
	 * Returns false for a null bean, when the insert returns -1, when an exception is caught, or
	 * when the row exists but nothing differs, because then no update runs and result stays -1.
	 */
	public boolean creatOrUpdateSkin(SkinBean skinInfo) {
		boolean flag = true;
		if (skinInfo == null) {
			flag = -1 != -1;
		} else {
			long result = -1;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = databaseHelper.getWritableDatabase();
				db.beginTransaction();
				cursor = db.query("SkinBean", null,
						"skin_bg_id = ?",
						new String[] { skinInfo.skin_bg_id }, null, null, null);
				// No row with this id yet, so the whole bean is inserted as given.
				if (cursor.getCount() == 0) {
					result = db.insert("SkinBean", null,
							SkinBean.toValues(skinInfo));
					cursor.close();
					db.setTransactionSuccessful();
					db.endTransaction();
					db.close();
				} else { // 已经存在的做修改操作
					SkinBean oldSkin = new SkinBean();
					while (cursor.moveToNext()) {
						getSkinBean(cursor, oldSkin);
					}
					boolean isChanged = false; // 记录是否有改变
					// For each text field, a non-empty new value that differs from the stored one
					// marks a change, and an empty new value is filled from the stored row so the
					// update cannot blank it.
					if(!TextUtils.isEmpty(skinInfo.skin_bg_name) && !skinInfo.skin_bg_name.equals(oldSkin.skin_bg_name)){
						isChanged = true;
					}
					if(TextUtils.isEmpty(skinInfo.skin_bg_name) && (!TextUtils.isEmpty(oldSkin.skin_bg_name))){
						skinInfo.skin_bg_name = oldSkin.skin_bg_name;
					}
					if((!isChanged) && (!TextUtils.isEmpty(skinInfo.skin_bg_url)) 
							&& (!skinInfo.skin_bg_url.equals(oldSkin.skin_bg_url))){
						isChanged = true;
					}
					if(TextUtils.isEmpty(skinInfo.skin_bg_url) && (!TextUtils.isEmpty(oldSkin.skin_bg_url))){
						skinInfo.skin_bg_url = oldSkin.skin_bg_url;
					}
					if((!isChanged) && (!TextUtils.isEmpty(skinInfo.skin_blur_bg_url)) && 
							(!skinInfo.skin_blur_bg_url.equals(oldSkin.skin_blur_bg_url))){
						isChanged = true;
					}
					if(TextUtils.isEmpty(skinInfo.skin_blur_bg_url) && (!TextUtils.isEmpty(oldSkin.skin_blur_bg_url))){
						skinInfo.skin_blur_bg_url = oldSkin.skin_blur_bg_url;
					}
					if((!isChanged) && (!TextUtils.isEmpty(skinInfo.skin_thum_url)) && 
							(!skinInfo.skin_thum_url.equals(oldSkin.skin_thum_url))){
						isChanged = true;

					}
					if(TextUtils.isEmpty(skinInfo.skin_thum_url) && (!TextUtils.isEmpty(oldSkin.skin_thum_url))){
						skinInfo.skin_thum_url = oldSkin.skin_thum_url;
					}
					// The start date string is parsed to millis and compared with the stored
					// starttime.
					if((!isChanged) && (!TextUtils.isEmpty(skinInfo.skin_starttime))){
						long newstart = Long.valueOf(FormatUtils.parseDateToMillis(skinInfo.skin_starttime));
						if(newstart != oldSkin.starttime){
							isChanged = true;
						}
					}
					if(TextUtils.isEmpty(skinInfo.skin_starttime) && (oldSkin.starttime != 0)){
						skinInfo.skin_starttime = FormatUtils.formatDate(oldSkin.starttime);
					}
					if((!isChanged) && (!TextUtils.isEmpty(skinInfo.skin_endtime))){
						// One day (86,400,000 ms) is added to the parsed end date before
						// comparing, so a stored endtime one day past the parsed end date counts
						// as unchanged.
						long newend = Long.valueOf(FormatUtils.parseDateToMillis(skinInfo.skin_endtime) + 24 * 60 * 60 * 1000);
						if(newend != oldSkin.endtime){
							isChanged = true;
						}
					}
					if(TextUtils.isEmpty(skinInfo.skin_endtime) && (oldSkin.endtime != 0)){
						skinInfo.skin_endtime = FormatUtils.formatDate(oldSkin.endtime);
					}
					// A non-zero setskintime that differs from the stored one forces the update;
					// otherwise the stored value is copied back in so the update keeps it.
					if((skinInfo.setskintime != 0) && (skinInfo.setskintime != oldSkin.setskintime)){ // 是否重新设置了皮肤
						isChanged = true;
					}else{
						skinInfo.setskintime = oldSkin.setskintime;
					}
					if (isChanged) {
						result = db.update("SkinBean",
								SkinBean.toValues(skinInfo),
								"skin_bg_id = ?",
								new String[] { skinInfo.skin_bg_id });
					}
					cursor.close();
					db.setTransactionSuccessful();
					db.endTransaction();
					db.close();
				}
			} catch (Exception e) {
				LogUtil2.logException(e);
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				if (db != null && db.isOpen()) {
					if (db.inTransaction()) {
						db.endTransaction();
					}
					db.close();
				}
			}
			if (result == -1) {
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * Finds skins whose interval strictly contains the given time. Rows arrive newest skin_bg_time
	 * first, but the loop overwrites the bean each time, so the last row read, the oldest match,
	 * is returned; with no match the bean is empty.
	 */
	public SkinBean queryByTime(Long time) {
		SkinBean skinBean = new SkinBean();
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		db.beginTransaction();
		Cursor cursor = db.query("SkinBean", null,
				"starttime <  " + time + " and endtime > " + time, null, null, null,
						"skin_bg_time desc");
		try {
			while (cursor.moveToNext()) {
				getSkinBean(cursor, skinBean);
			}
		} catch (Exception e) {
			LogUtil2.logException(e);
		} finally {
			cursor.close();
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		}
		return skinBean;
	}

	/**
	 * Reads each column by name into the bean; skin_bg_time is stored as millis and turned into a
	 * Date here.
	 */
	private void getSkinBean(Cursor cursor, SkinBean bean) {
		bean.skin_bg_id = cursor.getString(cursor
				.getColumnIndex("skin_bg_id"));

		bean.skin_bg_name = cursor.getString(cursor
				.getColumnIndex("skin_bg_name"));

		long date_long = cursor.getLong(cursor
				.getColumnIndex("skin_bg_time"));
		bean.skin_bg_time = new Date(date_long);

		bean.skin_bg_url = cursor.getString(cursor
				.getColumnIndex("skin_bg_url"));

		bean.skin_bg_auto = cursor.getString(cursor
				.getColumnIndex("skin_bg_auto"));

		bean.skin_blur_bg_url = cursor.getString(cursor
				.getColumnIndex("skin_blur_bg_url"));

		bean.skin_thum_url = cursor.getString(cursor
				.getColumnIndex("skin_thum_url"));
		
		bean.starttime = cursor.getLong(cursor
				.getColumnIndex("starttime"));
		bean.endtime = cursor.getLong(cursor
				.getColumnIndex("endtime"));
		bean.setskintime = cursor.getLong(cursor
				.getColumnIndex("setskintime"));
	}
}
