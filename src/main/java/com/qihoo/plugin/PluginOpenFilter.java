/*
 * Launches activities of installed plugins by looking up manifest data stored in a local SQLite
 * database by the plugin database helper. An activity name is chosen from the intent's explicit
 * component, from a stored VIEW data filter that matches its URI, or from a stored action. The
 * owning plugin package is then found, its APK is checked on disk, and the plugin is loaded in the
 * plugin process if it isn't loaded yet. Once loading completes, the original intent is wrapped
 * into a bridging-activity intent and started, directly or for a result. Each lookup opens and
 * closes its own readable database.
 */
package com.qihoo.plugin;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.PatternMatcher;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.Log;

import com.qihoo.orm.reflect.FieldUtils;
import com.qihoo.orm.core.DbQuery;
import com.qihoo.plugin.aidl.IPluginProcess;
import com.qihoo.plugin.error.PluginError;
import com.qihoo.plugin.bean.Plugin;
import com.qihoo.plugin.core.PluginManager;
import com.qihoo.plugin.core.ProxyActivity;
import com.qihoo.plugin.database.PluginDbHelper;
import com.qihoo.plugin.infos.XmlAction;
import com.qihoo.plugin.infos.XmlActivity;
import com.qihoo.plugin.infos.XmlData;
import com.qihoo.plugin.infos.XmlIntentFilter;
import com.qihoo.plugin.infos.XmlManiFest;
import com.qihoo.plugin.util.PluginUtil;

import java.io.File;
import java.util.List;
import java.util.Set;

public class PluginOpenFilter {

    /**
     * Log tag used for the warnings about duplicate rows written below.
     */
    public final static String TAG = PluginOpenFilter.class.getSimpleName();

    /**
     * Starts the launcher activity of the plugin whose stored manifest has the given packageName;
     * returns false when no manifest or MAIN action row exists or a lookup throws, otherwise
     * whatever the five-argument startActivity returns.
     */
    public static boolean openPlugin(final Context context, String packageName, final IPluginLoadListener listener) {

        PluginDbHelper helper = new PluginDbHelper(context);
        SQLiteDatabase database = helper.getReadableDatabase();
        try {
            // Column names come from the annotated model fields by reflection, so renaming a field
            // breaks the query with NoSuchFieldException, which the catch below turns into a false
            // result.
            String packageNameColumn = FieldUtils.getColumnName(XmlManiFest.class.getField("packageName"));
            XmlManiFest manifest = DbQuery.queryFirst(database, XmlManiFest.class, new XmlManiFest().getTabName(), packageNameColumn + " = ? ", new String[]{packageName});
            if (manifest == null) {
                return false;
            }

            Class<XmlAction> clazz = XmlAction.class;


            String pkgNameColumn = FieldUtils.getColumnName(clazz.getField("pkgName"));
            String nameColumn = FieldUtils.getColumnName(clazz.getField("name"));

            // The MAIN action rows are matched on the pkgName read from the stored manifest row,
            // and the action name column must equal android.intent.action.MAIN.
            List<XmlAction> mainActivities = DbQuery.queryList(database, clazz, new XmlAction().getTabName(),
                    pkgNameColumn + " = ? and " + nameColumn + " = ?",
                    new String[]{manifest.pkgName, Intent.ACTION_MAIN});
            if (mainActivities == null || mainActivities.size() == 0) {
                return false;
            }

            // Several MAIN activities are only logged; the first row returned by the query wins,
            // so the choice depends on the database's row order.
            if (mainActivities.size() > 1) {
                String str = "";
                for (XmlAction action : mainActivities) {
                    str += "\t\t" + action.pkgName + ": " + action.activityName + "\n";
                }
                Log.e(TAG, "this plugin has multi main activities: " + str);
            }
            XmlAction action = mainActivities.get(0);


            // A fresh MAIN intent is passed rather than a caller intent, so no extras, data or
            // categories reach the launched activity.
            return startActivity(context, action.pkgName, action.activityName,
                    new Intent(Intent.ACTION_MAIN), listener);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }

        return false;
    }

    public static boolean startActivity(Context ctx, Intent it) {
        return startActivity(ctx, it, null);
    }

    /**
     * Resolves the target activity and its plugin package, then delegates; the do/while(false)
     * block is used only so each failed step can break out and leave result false.
     */
    public static boolean startActivity(Context ctx, Intent intent, IPluginLoadListener listener) {
        boolean result = false;
        String name = null;
        do {
            if (intent == null) {
                break;
            }

            // An empty or null name means neither the component, the VIEW data nor the action
            // matched a stored row.
            name = getActivityName(ctx, intent);
            if (TextUtils.isEmpty(name)) {
                break;
            }

            String pkgName = findPackageNameForActivity(ctx, intent, name);
            if (pkgName == null) {
                break;
            }
            result = startActivity(ctx, pkgName, name, intent, listener);
        } while (false);
        return result;
    }

    /**
     * Picks the activity in priority order: an explicit component class name wins; otherwise an
     * ACTION_VIEW intent is matched by its data URI; any other action is looked up by name.
     * Returns null for a null context, null intent or missing action.
     */
    public static String getActivityName(Context ctx, Intent intent) {
        String activityName = null;

        do {
            if (ctx == null || intent == null) {
                break;
            }

            ComponentName componentName = intent.getComponent();
            if (componentName != null) {
                activityName = componentName.getClassName();
                if (activityName != null) {
                    break;
                }
            }

            String action = intent.getAction();

            if (action == null) {
                break;
            }

            // VIEW intents return here even when URI matching finds nothing, so they never fall
            // back to the action lookup below.
            if (action.equals(Intent.ACTION_VIEW)) {
                activityName = resolveViewIntentActivity(ctx, intent);
                break;
            }
            activityName = findActivityNameByAction(ctx, intent.getAction());

        } while (false);

        return activityName;
    }

    /**
     * Looks up stored action rows whose name equals the given action and whose scope is the
     * ACTIVITY constant's name, so filters recorded under any other scope are ignored. Returns the
     * first row's activityName, or null on empty input, no rows or any exception.
     */
    static String findActivityNameByAction(Context ctx, String action) {
        String activityName = null;
        do {
            if (ctx == null) {
                break;
            }

            if (TextUtils.isEmpty(action)) {
                break;
            }
            SQLiteDatabase db = null;
            try {
                PluginDbHelper dbHelper = new PluginDbHelper(ctx);
                db = dbHelper.getReadableDatabase();

                Class<XmlAction> clazz = XmlAction.class;
                String nameColumn = FieldUtils.getColumnName(clazz.getField("name"));
                String scopeColumn = FieldUtils.getColumnName(clazz.getField("scope"));

                String whereClause = nameColumn + " = ? and " + scopeColumn + " = ? ";

                List<XmlAction> actions = DbQuery.queryList(db, clazz, new XmlAction().getTabName(), whereClause, new String[]{
                        action, XmlIntentFilter.IntentFilterScope.ACTIVITY.name()
                });

                if (actions == null || actions.size() == 0) {
                    break;
                }

                if (actions.size() > 1) {
                    String str = "";
                    for (XmlAction entry : actions) {
                        str += "\t\t" + entry.pkgName + ": " + entry.activityName + "\n";
                    }
                    // Duplicate matches are only logged; the first row is still used.
                    Log.e(TAG, String.format("action--%1$s has multi activities :  %2$s\n", action, str));
                }

                activityName = actions.get(0).activityName;

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        } while (false);
        return activityName;

    }

    /**
     * Maps an ACTION_VIEW intent to an activity by matching its data URI against stored data
     * filters that share its scheme and host exactly.
     */
    static String resolveViewIntentActivity(Context ctx, Intent intent) {
        String activityName = null;
        do {
            if (ctx == null || intent == null || !Intent.ACTION_VIEW.equals(intent.getAction())) {
                break;
            }

            Uri uri = intent.getData();
            if (uri == null) {
                break;
            }

            String scheme = uri.getScheme();
            String host = uri.getHost();
            // A URI with neither scheme nor host, for example a bare "foo", is treated as an
            // action name: its full data string goes to findActivityNameByAction.
            if (scheme == null && host == null) {
                activityName = findActivityNameByAction(ctx, intent.getDataString());
                break;
            }
            PluginDbHelper dbHelper = new PluginDbHelper(ctx);
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getReadableDatabase();

                Class<XmlData> clazz = XmlData.class;
                String hostColumn = FieldUtils.getColumnName(clazz.getField("host"));
                String schemeColumn = FieldUtils.getColumnName(clazz.getField("scheme"));

                // Only exact scheme and host pairs are fetched from the database; the path is
                // checked afterwards in memory, because a pathPattern glob can't be compared with
                // a plain SQL equality.
                String whereClause = schemeColumn + "=? and " + hostColumn + "=?";

                List<XmlData> dataRows = DbQuery.queryList(db, clazz, new XmlData().getTabName(), whereClause, new String[]{
                        scheme,
                        host
                });

                if (dataRows == null || dataRows.size() == 0) {
                    break;
                }

                for (XmlData data : dataRows) {
                    String fScheme = data.scheme;
                    String fHost = data.host;
                    String fPath = data.pathPattern;
                    IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
                    filter.addDataScheme(fScheme);
                    filter.addDataAuthority(fHost, null);
                    // PATTERN_SIMPLE_GLOB is the type the platform uses for a manifest pathPattern.
                    filter.addDataPath(fPath, PatternMatcher.PATTERN_SIMPLE_GLOB);

                    // IntentFilter.match returns a positive match category on success and a
                    // negative code on failure; the last argument is only a log tag. The first
                    // matching row ends the loop.
                    int match = filter.match(Intent.ACTION_VIEW, null, fScheme, uri, null, "test");
                    if (match > 0) {
                        activityName = data.activityName;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    try {
                        db.close();
                    } catch (Exception e) {
                    }
                }
            }
        } while (false);

        return activityName;
    }

    /**
     * Returns the pkgName of the first stored activity row whose name equals the resolved activity
     * name, or null when no row exists or a lookup throws; the intent parameter isn't read.
     */
    static String findPackageNameForActivity(Context ctx, Intent intent, String name) {

        String packageName = null;
        SQLiteDatabase db = null;
        try {
            PluginDbHelper dbHelper = new PluginDbHelper(ctx);
            db = dbHelper.getReadableDatabase();

            Class<XmlActivity> clazz = XmlActivity.class;
            String nameColumn = FieldUtils.getColumnName(clazz.getField("name"));
            String whereClause = nameColumn + "=?";

            List<XmlActivity> xmlActivities = DbQuery.queryList(db, clazz, new XmlActivity().getTabName(), whereClause,
                    new String[]{name});

            if (xmlActivities == null || xmlActivities.size() == 0) {
                return null;
            }

            if (xmlActivities.size() > 1) {
                String str = "";
                for (XmlActivity entry : xmlActivities) {
                    str += "\t\t" + entry.pkgName + ": " + entry.name + "\n";
                }
                // The same activity class name declared by several plugins is logged, and the
                // first row is taken.
                Log.e(TAG, String.format("activity--%1$s has multi activities :  %2$s\n", name, str));
            }

            packageName = xmlActivities.get(0).pkgName;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }

        }
        return packageName;
    }


    /**
     * Checks that the plugin's manifest row exists and its APK file is on disk, reporting
     * NO_SUITABLE_PLUGIN or APK_FILE_NOT_EXISTS to the listener otherwise. A true result only
     * means loading was started; the activity itself is launched later from the completion
     * callback.
     */
    public static boolean startActivity(final Context ctx, String pkgName, final String resolvedActivity,
            final Intent intent, final IPluginLoadListener listener) {

        boolean result = false;
        // The application context is used for the database helper so the helper doesn't hold on to
        // an activity context.
        PluginDbHelper helper = new PluginDbHelper(ctx.getApplicationContext());

        SQLiteDatabase database = null;
        try {

            database = helper.getReadableDatabase();
            String packageNameColumn = FieldUtils.getColumnName(XmlManiFest.class.getField("packageName"));

            final XmlManiFest manifest = DbQuery.queryFirst(database, XmlManiFest.class, new XmlManiFest().getTabName(),
                    packageNameColumn + " = ?", new String[]{pkgName});

            do {
                if (manifest == null) {
                    if (listener != null) {
                        listener.onError(pkgName, PluginError.NO_SUITABLE_PLUGIN.getCode());
                    }
                    break;
                }
                if (manifest.apkPath == null || !new File(manifest.apkPath).exists()) {
                    if (listener != null) {
                        listener.onError(pkgName, PluginError.APK_FILE_NOT_EXISTS.getCode());
                    }
                    break;
                }

                // Result is set before the asynchronous load, so failures reported later through
                // onError don't change the returned value.
                result = true;
                final String tag = manifest.tag;
                // The wrapper forwards every progress and error callback to the caller's listener
                // unchanged and takes over onComplete to build and launch the proxy intent.
                ensurePluginLoaded(ctx, new IPluginLoadListener() {
                    @Override
                    public void onThrowException(String tag, Throwable throwable) {
                        if (listener != null) {
                            listener.onThrowException(tag, throwable);
                        }
                    }

                    @Override
                    public void onStart(String tag) {
                        if (listener != null) {
                            listener.onStart(tag);
                        }

                    }

                    @Override
                    public void onLoading(String tag, int percentage) {
                        if (listener != null) {
                            listener.onLoading(tag, percentage);
                        }
                    }

                    @Override
                    public void onError(String tag, int errorCode) {
                        if (listener != null) {
                            listener.onError(tag, errorCode);
                        }
                    }

                    @Override
                    public void onComplete(String tag, Plugin plugin) {

                        Intent newIntent = makeProxyIntent(ctx, plugin, intent, resolvedActivity);

                        // With no listener the activity is started at once; a
                        // DefaultPluginLoadListenner is told first and then the activity is
                        // started unless it reports manual mode; any other listener type only
                        // receives onComplete and must start the activity itself.
                        if (listener == null) {
                            startPluginIntent(ctx, plugin, newIntent, null);
                        } else {
                            if (listener instanceof DefaultPluginLoadListenner) {
                                DefaultPluginLoadListenner defaultListener = (DefaultPluginLoadListenner) listener;
                                listener.onComplete(tag, plugin);
                                if (!defaultListener.isManual()) {
                                    startPluginIntent(ctx, plugin, newIntent, defaultListener);
                                }
                            } else {
                                listener.onComplete(tag, plugin);
                            }
                        }

                    }
                }, tag, manifest.apkPath);
            } while (false);

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return result;
    }

    /**
     * 当 tag 对应的 plugin 没装载时，启动进程装载 tag 对应的插件
     *
     * @param ctx
     * @param listener
     * @param tag
     */
    static void ensurePluginLoaded(final Context ctx, final IPluginLoadListener listener, final String tag, final String apkPath) {

        // A plugin already known to the manager completes synchronously on the caller's thread;
        // otherwise completion happens once the plugin process connects.
        Plugin plugin = PluginManager.getInstance().getRemotePlugin(tag);

        if (plugin != null) {
            listener.onComplete(tag, plugin);
        } else {
            IStartPluginProcessListener pListener = new IStartPluginProcessListener() {
                @Override
                public void onConnected(IPluginProcess iPluginProcess) {
                    try {
                        // After connecting, the remote process is asked whether the tag is loaded;
                        // if not, the APK is loaded remotely and the same listener is handed to
                        // loadApkRemote.
                        boolean isLoaded = iPluginProcess.isLoaded(tag);

                        if (!isLoaded) {
                            PluginManager.getInstance().loadApkRemote(tag, apkPath, null, listener);
                        } else {
                            Plugin plugin = PluginManager.getInstance().getRemotePlugin(tag);
                            listener.onComplete(tag, plugin);
                        }
                    } catch (Exception e) {
                        // Exceptions while talking to the remote process are only printed; the
                        // listener gets no error callback from this path.
                        e.printStackTrace();
                    }
                }
            };
            PluginManager.getInstance().startPluginProcess(pListener);
        }
    }


    /**
     * Builds the intent that is actually started: the caller's intent is modified in place to
     * point at resolvedActivity under ctx's package, then wrapped by PluginUtil.makeIntent with
     * the plugin's default bridging activity class.
     */
    static Intent makeProxyIntent(Context ctx, Plugin plugin, Intent intent, String resolvedActivity) {
        intent.setClassName(ctx, resolvedActivity);
        Intent newIntent = PluginUtil.makeIntent(ctx, plugin, intent, plugin.getDefaultBridgingActivityClass());
        // Starting an activity from an Application or Service context, which has no task of its
        // own, requires FLAG_ACTIVITY_NEW_TASK; CLEAR_TOP is added alongside it.
        if (ctx instanceof Application || ctx instanceof Service) {
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // Action, categories, data and extras are copied explicitly so intent filters and the
        // target activity in the plugin still see what the caller sent.
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {
            newIntent.setAction(action);
        }
        Set<String> categories = intent.getCategories();
        if (categories != null) {
            for (String category : categories) {
                newIntent.addCategory(category);
            }
        }
        newIntent.setData(intent.getData());
        newIntent.putExtras(intent);
        return newIntent;
    }

    /**
     * Launches normally unless the DefaultPluginLoadListenner asks for a result, in which case ctx
     * must be an activity or an AndroidRuntimeException is thrown.
     */
    static void startPluginIntent(Context ctx, Plugin plugin, Intent intent, DefaultPluginLoadListenner
            defaultListener) {

        if (defaultListener == null) {
            plugin.startActivityAlone(ctx, intent);
        } else {
            if (!defaultListener.isForResult()) {
                plugin.startActivityAlone(ctx, intent);
            } else {
                int requestCode = defaultListener.getRequestCode();
                // ProxyActivity is tested before the generic Activity case so it goes through its
                // own startPluginActivityForResult rather than Activity.startActivityForResult.
                if (ctx instanceof ProxyActivity) {
                    ProxyActivity proxyActivity = (ProxyActivity) ctx;

                    proxyActivity.startPluginActivityForResult(intent, requestCode);
                } else if (ctx instanceof Activity) {
                    ((Activity) ctx).startActivityForResult(intent, requestCode);
                } else {
                    throw new AndroidRuntimeException("context is not activity, cannot handle start activity for result ");
                }

            }
        }
    }

    /**
     * Forwards to the three-argument overload with a null listener.
     */
    public static boolean startActivityForResult(Intent intent, int requestCode) {
        return startActivityForResult(intent, requestCode, null);
    }

    /**
     * Forwards to the four-argument overload with a null listener.
     */
    public static boolean bindService(Intent intent, ServiceConnection conn, int flags) {
        return bindService(intent, conn, flags, null);
    }

    /**
     * Forwards to the two-argument overload with a null listener.
     */
    public static boolean startService(Intent it) {
        return startService(it, null);
    }

    /**
     * Forwards to the two-argument overload with a null listener.
     */
    public static boolean sendBroadcast(Intent intent) {
        return sendBroadcast(intent, null);
    }

    public static boolean sendBroadcast(Intent it, IPluginLoadListener listener) {
        return false;
    }

    public static boolean startService(Intent it, IPluginLoadListener listener) {
        return false;
    }

    public static boolean bindService(Intent intent, ServiceConnection conn, int flags, IPluginLoadListener listener) {
        return false;
    }

    public static boolean startActivityForResult(Intent intent, int requestCode, IPluginLoadListener listener) {
        return false;
    }
}
