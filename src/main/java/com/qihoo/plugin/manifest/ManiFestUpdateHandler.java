/*
 * Reads a plugin's manifest either from the binary AndroidManifest.xml inside the APK, turned into
 * text by toText, or from a text stream. Both paths meet in the stream form of update: it strips
 * "android:" prefixes, binds the XML to XmlManiFest, stamps the tag and apkPath, and walks the
 * tree with processChildren to qualify class names and copy inherited values. It then hands the
 * tree to PluginDbHelper and reads the stored row back. The two lookups share queryManifest, which
 * opens and closes a database for every call.
 */
package com.qihoo.plugin.manifest;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Xml;

import com.qihoo.orm.core.DbQuery;
import com.qihoo.orm.reflect.FieldUtils;
import com.qihoo.plugin.core.Log;
import com.qihoo.plugin.database.PluginDbHelper;
import com.qihoo.plugin.infos.XmlActivity;
import com.qihoo.plugin.infos.XmlActivityAlias;
import com.qihoo.plugin.infos.XmlData;
import com.qihoo.plugin.infos.XmlManiFest;
import com.qihoo.plugin.infos.XmlProvider;
import com.qihoo.plugin.infos.XmlReceiver;
import com.qihoo.plugin.infos.XmlService;
import com.qihoo.xmlbind.XmlParser;
import com.qihoo.xmlorm.db.BaseXmlInfo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.List;

/**
 * Registers plugin manifests in plugins.db: the manifest XML is bound to the infos.Xml* tree,
 * each element takes what it inherits from its parent (process), and the tree replaces the
 * package's old rows.
 */
public class ManiFestUpdateHandler {

    private static final String TAG = "ManiFestUpdateHandler";
    private static ManiFestUpdateHandler instance;

    /**
     * Synchronized lazy creation; the handler keeps no state of its own.
     */
    public static synchronized ManiFestUpdateHandler getInstance() {
        if (instance == null) {
            instance = new ManiFestUpdateHandler();
        }
        return instance;
    }

    /**
     * The registered manifest of the plugin package, or null when it is not registered.
     */
    public XmlManiFest getPluginAppInfo(Context context, String packageName) {
        return queryManifest(context, "packageName = ?", packageName);
    }

    public XmlManiFest getPluginByTag(Context context, String tag) {
        return queryManifest(context, "tag = ?", tag);
    }

    private XmlManiFest queryManifest(Context context, String where, String arg) {
        SQLiteDatabase db = null;
        try {
            db = new PluginDbHelper(context).getReadableDatabase();
            // The where clause binds arg to its "?", so a tag or package name is passed as data
            // and never pasted into the SQL.
            return DbQuery.queryFirst(db, XmlManiFest.class, new XmlManiFest().getTabName(), where, new String[]{arg});
        } catch (Exception e) {
            // Any failure gives null, so callers cannot tell "not registered" from "query failed".
            Log.e(TAG, "query", e);
            return null;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Registers the APK's own (binary) AndroidManifest.xml.
     */
    public XmlManiFest update(Context context, String tag, String apkPath) {
        try {
            // The AssetManager constructor and addAssetPath are not public SDK API, hence the
            // reflection; a cookie of 0 is treated as failure.
            AssetManager assets = AssetManager.class.newInstance();
            int cookie = (Integer) AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apkPath);
            if (cookie == 0) {
                return null;
            }
            // The manifest inside an APK is compiled XML, so it is read with the platform parser
            // and written out as text for the shared text path below.
            XmlResourceParser parser = assets.openXmlResourceParser(cookie, "AndroidManifest.xml");
            String xml = toText(parser);
            parser.close();
            return update(context, tag, apkPath, new ByteArrayInputStream(xml.getBytes("UTF-8")));
        } catch (Throwable t) {
            Log.e(TAG, "cannot read the manifest of " + apkPath, t);
            return null;
        }
    }

    /**
     * Registers a manifest given as XML text. Attribute prefixes ("android:") are dropped, as the
     * binding reads plain attribute names. Returns the stored manifest, or null.
     */
    public XmlManiFest update(Context context, String tag, String apkPath, InputStream in) {
        XmlManiFest manifest;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            // For example, ` android:name = "x"` becomes ` name="x"`: the leading whitespace is
            // kept through $1 and the spaces before "=" are dropped. Only the android prefix is
            // removed.
            String xml = out.toString("UTF-8").replaceAll("(\\s)android:(\\w+)\\s*=", "$1$2=");
            manifest = XmlParser.parse(XmlManiFest.class, new ByteArrayInputStream(xml.getBytes("UTF-8")));
        } catch (Exception e) {
            Log.e(TAG, "cannot parse the manifest of " + tag, e);
            return null;
        }
        // Without a package name the manifest has no key to store under, so nothing is written.
        if (manifest == null || TextUtils.isEmpty(manifest.packageName)) {
            return null;
        }
        // tag and apkPath must be set before storing, as getPluginByTag and getRemotePlugin look
        // rows up by them.
        manifest.tag = tag;
        manifest.apkPath = apkPath;
        // The root has no parent, so it gets null.
        manifest.process(null);
        processChildren(manifest, manifest.packageName);
        // Names are qualified and inherited values copied before this call, so the stored rows
        // hold the final values.
        new PluginDbHelper(context).replaceManifest(manifest);
        // Read back from the database, so the caller gets the stored row, or null if that read
        // fails.
        return getPluginAppInfo(context, manifest.packageName);
    }

    private void processChildren(Object parent, String pkg) {
        for (Field f : FieldUtils.getChildFields(parent.getClass())) {
            try {
                // getChildFields returns declared fields of any visibility, so access is forced
                // before reading.
                f.setAccessible(true);
                Object value = f.get(parent);
                // A list field is walked element by element and a single object directly; a null
                // field is skipped.
                if (value instanceof List) {
                    for (Object child : (List<?>) value) {
                        processChild(parent, child, pkg);
                    }
                } else if (value != null) {
                    processChild(parent, value, pkg);
                }
            } catch (IllegalAccessException e) {
                Log.e(TAG, "process", e);
            }
        }
    }

    private void processChild(Object parent, Object child, String pkg) {
        // Component names are qualified against the package; with package "a.b", ".Main" and
        // "Main" both become "a.b.Main", while "c.d.Main" is kept.
        if (child instanceof XmlActivity) {
            ((XmlActivity) child).name = fullName(pkg, ((XmlActivity) child).name);
        } else if (child instanceof XmlService) {
            ((XmlService) child).name = fullName(pkg, ((XmlService) child).name);
        } else if (child instanceof XmlReceiver) {
            ((XmlReceiver) child).name = fullName(pkg, ((XmlReceiver) child).name);
        } else if (child instanceof XmlProvider) {
            ((XmlProvider) child).name = fullName(pkg, ((XmlProvider) child).name);
        } else if (child instanceof XmlActivityAlias) {
            XmlActivityAlias alias = (XmlActivityAlias) child;
            alias.name = fullName(pkg, alias.name);
            alias.targetActivity = fullName(pkg, alias.targetActivity);
        } else if (child instanceof XmlData) {
            // A <data> with no path restriction matches every path, as in a package manifest.
            XmlData data = (XmlData) child;
            // An existing pathPattern is kept. Otherwise path "/x" becomes the pattern "/x",
            // pathPrefix "/p" becomes "/p.*", and with neither set the pattern is ".*".
            if (TextUtils.isEmpty(data.pathPattern)) {
                if (!TextUtils.isEmpty(data.path)) {
                    data.pathPattern = data.path;
                } else {
                    data.pathPattern = (data.pathPrefix == null ? "" : data.pathPrefix) + ".*";
                }
            }
        }
        // Runs after this child's names are qualified but before its own children are walked, so a
        // grandchild such as uses-library already finds pkgName set on its parent.
        if (child instanceof BaseXmlInfo) {
            ((BaseXmlInfo) child).process(parent);
        }
        // Children that are not BaseXmlInfo are still walked, so the recursion follows the whole
        // XML nesting.
        processChildren(child, pkg);
    }

    /** ".Foo" and "Foo" are relative to the package, as in a package manifest. */
    private static String fullName(String pkg, String name) {
        // A null or empty name is returned as it is.
        if (TextUtils.isEmpty(name)) {
            return name;
        }
        if (name.startsWith(".")) {
            return pkg + name;
        }
        // Only a name with no dot at all counts as relative; any name containing a dot after its
        // first character is taken as already qualified.
        return name.indexOf('.') < 0 ? pkg + "." + name : name;
    }

    /** Writes a compiled XML document back as text, with attribute names stripped of prefixes. */
    private static String toText(XmlResourceParser parser) throws Exception {
        StringWriter writer = new StringWriter();
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", null);
        int type;
        // Only start and end tags are written; text, comments and other events are skipped, which
        // is all the attribute-based binding needs.
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (type == XmlPullParser.START_TAG) {
                serializer.startTag(null, parser.getName());
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    // A null namespace makes the serializer write plain attribute names, matching
                    // the prefix-free names the binding reads.
                    serializer.attribute(null, parser.getAttributeName(i), parser.getAttributeValue(i));
                }
            } else if (type == XmlPullParser.END_TAG) {
                serializer.endTag(null, parser.getName());
            }
        }
        serializer.endDocument();
        return writer.toString();
    }
}
