/*
 * Process-wide singleton holding the application context, the loaded plugins keyed by tag, and the
 * binder connection state. loadDefaultPlugins scans files/plugin, registers unknown manifests
 * through ManiFestUpdateHandler and hands each APK to loadApkRemote, which builds a DexClassLoader
 * and stores a Plugin under its tag. getRemotePlugin reads that map and falls back to the apkPath
 * stored in plugins.db. startPluginProcess queues listeners, binds PluginStartupService once, and
 * notifyConnected drains the queue when the binder arrives; stopPluginProcess unbinds and resets
 * everything. init must run before any method that uses context.
 */
package com.qihoo.plugin.core;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.qihoo.plugin.IPluginLoadListener;
import com.qihoo.plugin.IStartPluginProcessListener;
import com.qihoo.plugin.aidl.IPluginProcess;
import com.qihoo.plugin.bean.Plugin;
import com.qihoo.plugin.error.PluginError;
import com.qihoo.plugin.infos.XmlManiFest;
import com.qihoo.plugin.manifest.ManiFestUpdateHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dalvik.system.DexClassLoader;

/**
 * Loads plugin APKs (files/plugin/<tag>) and keeps the connection to the ":plugin" process,
 * which PluginStartupService serves.
 */
public class PluginManager {

    private static final String TAG = "PluginManager";
    /**
     * Broadcast action that startPluginProcessForUpdate sends once the plugin process is
     * connected.
     */
    public static final String ACTION_UPDATE_CONFIG = "com.qihoo.gaia.plugin.update.config.notify";

    private static PluginManager instance;
    /**
     * Created lazily on the main looper; posting through it moves listener calls onto the main
     * thread.
     */
    private static Handler mainHandler;

    private Context context;
    /**
     * Guarded by its own monitor. Loading a tag again replaces the earlier entry.
     */
    private final Map<String, Plugin> plugins = new HashMap<String, Plugin>();
    /**
     * Listeners waiting for a connection, guarded by its own monitor; each is removed as soon as
     * it is notified.
     */
    private final List<IStartPluginProcessListener> pending = new ArrayList<IStartPluginProcessListener>();
    /**
     * Null until the service connects, and again after a disconnect or stopPluginProcess.
     */
    private IPluginProcess process;
    /**
     * True from a successful bindService until onServiceConnected, so a second call does not bind
     * again while one bind is in flight.
     */
    private boolean binding;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binding = false;
            // A service in another process yields a Proxy, while one in this process yields the
            // Stub itself.
            process = IPluginProcess.Stub.asInterface(service);
            // Listeners are called only once a real binder came back from the plugin process.
            if (process != null) {
                notifyConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The binding itself stays, so if the service comes back, onServiceConnected can set
            // process again.
            process = null;
        }
    };

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized PluginManager getInstance() {
        if (instance == null) {
            instance = new PluginManager();
        }
        return instance;
    }

    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * True when the ":plugin" process of this package is among the running processes.
     */
    public static boolean isPluginServiceRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        // For example, package "a.b" gives the process name "a.b:plugin"; the null check covers
        // getRunningAppProcesses returning null.
        String name = context.getPackageName() + ":plugin";
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (name.equals(info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void init(Context context) {
        // Prefers the application context, so no Activity passed in is kept alive by this
        // singleton.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getApplicationContext() {
        return context;
    }

    public static File getPluginDir(Context context) {
        return new File(context.getFilesDir(), "plugin");
    }

    /**
     * Binds PluginStartupService; the listener is called on the main thread once it is connected.
     */
    public void startPluginProcess(IStartPluginProcessListener listener) {
        // The listener is queued before the connection is checked, so whichever path runs next,
        // whether the post below or onServiceConnected, finds it.
        synchronized (pending) {
            if (listener != null) {
                pending.add(listener);
            }
        }
        // Even when already connected, the notification is posted instead of run here, so
        // listeners always run on the main thread and never inside the caller's stack.
        if (process != null && process.asBinder().isBinderAlive()) {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    notifyConnected();
                }
            });
            return;
        }
        if (!binding) {
            // A false result leaves binding false, so the next call tries to bind again.
            binding = context.bindService(new Intent(context, PluginStartupService.class), connection,
                    Context.BIND_AUTO_CREATE);
            if (!binding) {
                Log.e(TAG, "cannot bind the plugin process");
            }
        }
    }

    private void notifyConnected() {
        List<IStartPluginProcessListener> list;
        synchronized (pending) {
            // The queue is copied and cleared under the lock and the listeners run outside it; a
            // listener added meanwhile waits for the next notification.
            list = new ArrayList<IStartPluginProcessListener>(pending);
            pending.clear();
        }
        for (IStartPluginProcessListener l : list) {
            // Calling stops as soon as process is null, for example after a disconnect during the
            // loop.
            if (process == null) {
                break;
            }
            l.onConnected(process);
        }
    }

    /**
     * Starts the plugin process and then asks it to check for plugin updates.
     */
    public void startPluginProcessForUpdate() {
        startPluginProcess(new IStartPluginProcessListener() {
            @Override
            public void onConnected(IPluginProcess process) {
                context.sendBroadcast(new Intent(ACTION_UPDATE_CONFIG));
            }
        });
    }

    public void stopPluginProcess() {
        // Unbinds only while bound or binding; unbindService throws for a connection that is not
        // registered, which the catch absorbs.
        if (process != null || binding) {
            try {
                context.unbindService(connection);
            } catch (Exception e) {
                Log.e(TAG, "unbind", e);
            }
        }
        // All state is reset, so a later getRemotePlugin reloads plugins from plugins.db and a
        // later startPluginProcess binds afresh.
        process = null;
        binding = false;
        synchronized (pending) {
            pending.clear();
        }
        synchronized (plugins) {
            plugins.clear();
        }
    }

    /**
     * The plugin as this process has it. One that plugins.db lists and only the other process has
     * loaded is loaded here from its apkPath.
     */
    public Plugin getRemotePlugin(String tag) {
        Plugin plugin = loaded(tag);
        // plugins.db is consulted only when the tag is not in the map and init has set a context.
        XmlManiFest manifest = plugin == null && context != null
                ? ManiFestUpdateHandler.getInstance().getPluginByTag(context, tag) : null;
        if (manifest != null && manifest.apkPath != null && new File(manifest.apkPath).isFile()) {
            // Loaded with no launcher and no listener. If loading fails, loaded(tag) stays null
            // and null is returned.
            loadApkRemote(tag, manifest.apkPath, null, null);
            plugin = loaded(tag);
        }
        return plugin;
    }

    private Plugin loaded(String tag) {
        synchronized (plugins) {
            return plugins.get(tag);
        }
    }

    /**
     * Loads every installed plugin APK of files/plugin, registering the manifest of any that
     * plugins.db does not know yet.
     */
    public void loadDefaultPlugins(Context context, IPluginLoadListener listener) {
        File[] files = getPluginDir(context).listFiles();
        // listFiles returns null when the directory is missing or unreadable, and then nothing is
        // loaded.
        if (files == null) {
            return;
        }
        ManiFestUpdateHandler handler = ManiFestUpdateHandler.getInstance();
        for (File f : files) {
            // Only regular files ending in ".apk" are taken, and the file name becomes the tag,
            // e.g. "x.apk".
            if (!f.isFile() || !f.getName().endsWith(".apk")) {
                continue;
            }
            String tag = f.getName();
            // A manifest is registered only when plugins.db has no row for the tag; an existing
            // row is not refreshed here.
            if (handler.getPluginByTag(context, tag) == null) {
                handler.update(context, tag, f.getAbsolutePath());
            }
            // Already loaded tags are skipped, so calling this again loads only new files.
            if (loaded(tag) == null) {
                loadApkRemote(tag, f.getAbsolutePath(), null, listener);
            }
        }
    }

    /**
     * Loads the APK with its own class loader (optimized dex in files/dex/<tag>). A missing file
     * gives APK_FILE_NOT_EXISTS; a loader failure goes to onThrowException. launcher names an
     * optional class loaded as the plugin's main class.
     */
    public void loadApkRemote(String tag, String apkPath, String launcher, IPluginLoadListener listener) {
        if (listener != null) {
            listener.onStart(tag);
        }
        // A null path or a path that is not a regular file reports code 2 and stores nothing.
        if (apkPath == null || !new File(apkPath).isFile()) {
            if (listener != null) {
                listener.onError(tag, PluginError.APK_FILE_NOT_EXISTS.getCode());
            }
            return;
        }
        Plugin plugin;
        try {
            // Each tag gets its own optimized-dex directory, e.g. files/dex/x.apk.
            File optDir = new File(new File(context.getFilesDir(), "dex"), tag);
            optDir.mkdirs();
            // The host's class loader is the parent, so classes the host or the framework already
            // provide are resolved there first.
            ClassLoader loader = new DexClassLoader(apkPath, optDir.getAbsolutePath(), null,
                    context.getClassLoader());
            plugin = new Plugin();
            plugin.setName(tag);
            plugin.setPath(apkPath);
            plugin.setClassLoader(loader);
            if (launcher != null) {
                plugin.setMainClass(loader.loadClass(launcher));
            }
        } catch (Throwable t) {
            Log.e(TAG, "load " + tag, t);
            if (listener != null) {
                listener.onThrowException(tag, t);
            }
            return;
        }
        synchronized (plugins) {
            // Stored before the listener is told, so onComplete can already find the plugin
            // through getRemotePlugin.
            plugins.put(tag, plugin);
        }
        if (listener != null) {
            // Progress is reported as a single step to 100, as loading has no intermediate stages.
            listener.onLoading(tag, 100);
            listener.onComplete(tag, plugin);
        }
    }
}
