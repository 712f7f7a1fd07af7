/*
 * Keeps parsed plugin manifests in the SQLite database "plugins.db", with one table per manifest
 * element type taken from getTables. That list drives table creation, table dropping and
 * per-package deletion. replaceManifest is the write path. In one transaction it removes any rows
 * already stored for the package and then walks the manifest object tree, inserting every table
 * row and tagging each with the package name. An upgrade drops and recreates every table, so all
 * stored manifests are lost.
 */
package com.qihoo.plugin.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.qihoo.orm.core.DbQuery;
import com.qihoo.orm.core.DbTable;
import com.qihoo.orm.reflect.FieldUtils;
import com.qihoo.xmlbind.XmlElement;
import com.qihoo.plugin.infos.XmlAction;
import com.qihoo.plugin.infos.XmlActivity;
import com.qihoo.plugin.infos.XmlActivityAlias;
import com.qihoo.plugin.infos.XmlApplication;
import com.qihoo.plugin.infos.XmlCategory;
import com.qihoo.plugin.infos.XmlData;
import com.qihoo.plugin.infos.XmlGrantUriPermission;
import com.qihoo.plugin.infos.XmlIntentFilter;
import com.qihoo.plugin.infos.XmlManiFest;
import com.qihoo.plugin.infos.XmlMetaData;
import com.qihoo.plugin.infos.XmlPathPermission;
import com.qihoo.plugin.infos.XmlProvider;
import com.qihoo.plugin.infos.XmlReceiver;
import com.qihoo.plugin.infos.XmlService;
import com.qihoo.plugin.infos.XmlSupportsScreens;
import com.qihoo.plugin.infos.XmlUsesFeature;
import com.qihoo.plugin.infos.XmlUsesLibrary;
import com.qihoo.plugin.infos.XmlUsesPermission;
import com.qihoo.plugin.infos.XmlUsesSdk;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class PluginDbHelper extends SQLiteOpenHelper {
    /**
     * Kept private so callers can only open the database through the public constructor, which
     * fixes the name and version.
     */
    private PluginDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    private Context context;

    public PluginDbHelper(Context context) {
        // Raising this version makes SQLiteOpenHelper call onUpgrade, which wipes all stored
        // plugin data.
        this(context, "plugins.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The version numbers are not consulted: nothing is migrated, and every table is dropped
        // and rebuilt empty.
        dropTables(db, oldVersion, newVersion);
        createTables(db);
    }

    public void createTables(SQLiteDatabase db) {
        List<DbTable> tables = getTables();
        for (DbTable table : tables) {
            // Each table is created in its own try, so one failing CREATE statement is logged and
            // the remaining tables are still created.
            try {
                String createSql = table.CREATE();
                System.err.println(createSql);
                db.execSQL(createSql);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fresh instances are built on every call and used only for their schema and table names. A
     * table missing from this list is never created, dropped or cleared.
     */
    private List<DbTable> getTables() {
        List<DbTable> tables = new ArrayList<DbTable>();
        tables.add(new XmlAction());
        tables.add(new XmlActivity());
        tables.add(new XmlActivityAlias());
        tables.add(new XmlApplication());
        tables.add(new XmlCategory());
        tables.add(new XmlData());
        tables.add(new XmlGrantUriPermission());
        tables.add(new XmlIntentFilter());
        tables.add(new XmlManiFest());
        tables.add(new XmlMetaData());
        tables.add(new XmlPathPermission());
        tables.add(new XmlProvider());
        tables.add(new XmlReceiver());
        tables.add(new XmlService());
        tables.add(new XmlSupportsScreens());
        tables.add(new XmlUsesFeature());
        tables.add(new XmlUsesLibrary());
        tables.add(new XmlUsesPermission());
        tables.add(new XmlUsesSdk());
        return tables;
    }

    public void replaceManifest(XmlManiFest manifest) {
        // A null manifest or one without a package name returns without opening the database.
        if (manifest == null
                || TextUtils.isEmpty(manifest.packageName)) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        // If the root manifest insert throws, it reaches the catch below, setTransactionSuccessful
        // is skipped and the earlier delete is rolled back. Failures in child rows are caught
        // inside insertRecursive, so the transaction still commits without those rows.
        db.beginTransaction();
        try {
            // The existence check reads the manifest table's packageName column, but the delete
            // matches the pkgName column that insertRecursive sets on every row.
            XmlManiFest info = DbQuery.queryFirst(db, XmlManiFest.class, manifest.getTabName(), "packageName = ?", new String[]{manifest.packageName});
            if (info != null) {
                deleteByPkgName(db, manifest.packageName);
            }
            insertManifest(db, manifest);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            // The helper's database is closed after every call, so the next call to
            // getWritableDatabase opens it again.
            db.close();
        }
    }

    private void deleteByPkgName(SQLiteDatabase db, String pkgName) {
        List<DbTable> tables = getTables();
        if (tables != null) {
            for (DbTable table : tables) {
                // A delete failing on one table is logged and does not stop the deletes on the
                // other tables.
                try {
                    DbQuery.delete(db, table.getTabName(), "pkgName=?", new String[]{pkgName});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void insertManifest(SQLiteDatabase db, XmlManiFest manifest) {
        insertRecursive(db, manifest, manifest.packageName);
    }

    // Inserts the object if it is a table row, then walks its annotated child fields (single or list) the same way.
    private void insertRecursive(SQLiteDatabase db, Object obj, String pkgName) {
        if (obj instanceof DbTable) {
            DbTable table = (DbTable) obj;
            // Every row in the tree gets the root package name, which lets deleteByPkgName find
            // and remove the whole manifest later.
            table.pkgName = pkgName;
            DbQuery.insert(db, table);
        }
        List<Field> fields = FieldUtils.getChildFields(obj.getClass());
        if (fields != null && fields.size() > 0) {
            for (Field field : fields) {
                field.setAccessible(true);
                // If a child field lacks the XmlElement annotation, element is null, and the
                // resulting exception is caught below, so that field is skipped.
                XmlElement element = field.getAnnotation(XmlElement.class);
                try {
                    if (element.list()) {
                        Object fieldObj = field.get(obj);
                        if (fieldObj != null) {
                            List<?> list = (List<?>) fieldObj;
                            // Objects that are not DbTable instances are not inserted themselves,
                            // but their own child fields are still walked.
                            for (Object o : list) {
                                insertRecursive(db, o, pkgName);
                            }
                        }
                    } else {
                        Object fieldObj = field.get(obj);
                        if (fieldObj != null) {
                            insertRecursive(db, fieldObj, pkgName);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void dropTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        List<DbTable> tables = getTables();
        // Each DROP runs in its own try, so one failing statement does not stop the other tables
        // from being dropped.
        for (DbTable table : tables) {
            try {
                String dropSql = table.DROP();
                System.err.println(dropSql);
                db.execSQL(dropSql);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
