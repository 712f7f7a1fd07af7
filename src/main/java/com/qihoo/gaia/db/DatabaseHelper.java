/*
 * Opens the app's SQLite file and keeps its schema current. A new file gets the base tables and
 * then every migration step in order, while an existing file gets only the steps above its stored
 * version. Each table helper makes its own instance over this one file, and opening is locked on
 * the class.
 */
package com.qihoo.gaia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qihoo.gaia.config.AppSettings;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "HelloOrmlite.db";


    public DatabaseHelper(Context context) {
        // The schema version handed to SQLiteOpenHelper is AppSettings.maxRetryCount; onUpgrade
        // runs when it is higher than the version stored in the file.
        this(context, DATABASE_NAME, null, AppSettings.maxRetryCount);
    }

    private DatabaseHelper(Context context, String databaseName,
                           SQLiteDatabase.CursorFactory factory, int databaseVersion) {
        super(context, databaseName, factory, databaseVersion);
    }

    /**
     * Each table helper has its own instance on the one file. Opening is serialized across them,
     * so that two first opens at once don't both run onCreate (the second one's ALTER TABLE fails
     * and its caller's write is lost).
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        synchronized (DatabaseHelper.class) {
            return super.getWritableDatabase();
        }
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // Uses the same class-wide lock as getWritableDatabase, because a read open can also
        // create or upgrade the file.
        synchronized (DatabaseHelper.class) {
            return super.getReadableDatabase();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // createTables builds only the early column sets, so the steps must follow in this order.
        // V6ToV7 alters FavoriteBean and creates RecommdNewsBean, V7ToV8 alters the SkinBean table
        // made by V5ToV6, and V8ToV9 alters RecommdNewsBean.
        createTables(db);
        V4ToV5(db);
        V5ToV6(db);
        V6ToV7(db);
        V7ToV8(db);
        V8ToV9(db);
    }

    private void createTables(SQLiteDatabase db) {
        // "if not exists" lets these creates run without error on a file that already has the
        // tables.
        db.execSQL("create table if not exists HistorySearchBean ( id integer primary key autoincrement, displayName text not null , url text , isAppSearch integer,time integer)");
        db.execSQL("create table if not exists FavoriteBean ( id integer primary key autoincrement, url text not null , originalUrl text , title text,favicon text ,time integer ,isFolder integer not null default 0, parentId integer not null default -1 )");
        db.execSQL("create table if not exists DownloadBean ( id  integer primary key autoincrement ,count integer , speed integer , current integer , downloadState text , url text ,filePath text ,fileName text,mimeType text ,userAgent text ,time integer , uuid text ,cookies text ,referer text )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(oldVersion, newVersion, db);
    }

    /**
     * Each step runs when the old version is at or below the step's start and the new version is
     * at or above its end. For example, old 6 and new 9 run V6ToV7, V7ToV8 and V8ToV9 and skip
     * V4ToV5 and V5ToV6.
     */
    private void onUpgrade(int oldVersion, int newVersion, SQLiteDatabase db) {
        //新表结构要在下面进行升级  否则不会走相关代码
        if (oldVersion <= 4 && newVersion >= 5) {
            V4ToV5(db);
        }
        if (oldVersion <= 5 && newVersion >= 6) {
            V5ToV6(db);
        }
        if (oldVersion <= 6 && newVersion >= 7) {
            V6ToV7(db);
        }
        if (oldVersion <= 7 && newVersion >= 8) {
            V7ToV8(db);
        }
        if (oldVersion <= 8 && newVersion >= 9) {
            V8ToV9(db);
        }
    }

    private void V4ToV5(SQLiteDatabase db) {
        db.execSQL("create table if not exists HistorySearchWrodsBean ( id integer primary key autoincrement, searchWord text not null , guidSearch text, time long)");
    }

    private void V5ToV6(SQLiteDatabase db) {
        db.execSQL("create table if not exists SkinBean ( id integer primary key autoincrement, skin_bg_id text not null , skin_bg_url text, skin_blur_bg_url text , skin_thum_url text,skin_bg_time integer ,skin_bg_auto text,skin_bg_name text )");
    }

    private void V6ToV7(SQLiteDatabase db) {
        // Unlike the table creates, SQLite's ADD COLUMN throws if the column already exists, so
        // this step can run only once per file.
        db.execSQL("ALTER TABLE FavoriteBean ADD COLUMN isLocal INTEGER DEFAULT 0;");
        db.execSQL("ALTER TABLE FavoriteBean ADD COLUMN localStatus INTEGER DEFAULT 1;");
        db.execSQL("ALTER TABLE FavoriteBean ADD COLUMN summary text;");
        db.execSQL("ALTER TABLE FavoriteBean ADD COLUMN query text;");
        db.execSQL("ALTER TABLE FavoriteBean ADD COLUMN icon text;");
        db.execSQL("ALTER TABLE FavoriteBean ADD COLUMN site text;");
        db.execSQL("ALTER TABLE FavoriteBean ADD COLUMN img text;");
        db.execSQL("create table if not exists RecommdNewsBean ( auto_id text not null , id text,title text ,itemtitle text , url text , item text , img text)");
    }

    private void V7ToV8(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE SkinBean ADD COLUMN starttime integer;");
        db.execSQL("ALTER TABLE SkinBean ADD COLUMN endtime integer;");
        db.execSQL("ALTER TABLE SkinBean ADD COLUMN setskintime integer;");
    }

    private void V8ToV9(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE RecommdNewsBean ADD COLUMN p_item text;");
    }
}
