/*
 * Opens the SQLite store for skin background records and builds its SkinBean table. The version
 * passed to the helper comes from app config, so raising that value sends the next open through
 * onUpgrade.
 */
package com.qihoo.gaia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qihoo.gaia.config.AppConfig;

public class DatabaseHelperNew extends SQLiteOpenHelper {

    private final static String DATABASE_NAME = "skin.db"; // 数据库名称
    public DatabaseHelperNew(Context context) {
        this(context, DATABASE_NAME, null, AppConfig.DATABASE_VERSION);
    }

    private DatabaseHelperNew(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SkinBean 建表
        db.execSQL("create table if not exists SkinBean ( id integer primary key autoincrement, skin_bg_id text not null , skin_bg_url text, skin_blur_bg_url text , skin_thum_url text,skin_bg_time integer ,skin_bg_auto text,skin_bg_name text )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // This only reruns the create statement, which uses if not exists, so an existing
            // table keeps its columns and rows.
            onCreate(db);
    }
}
