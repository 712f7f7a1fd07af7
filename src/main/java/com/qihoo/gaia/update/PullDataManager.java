/*
 * pullData and checkUpdate each start a plain thread and run the blocking steps there. pullConfig
 * can also be called directly from a worker thread. Config JSON goes through apply, which parses
 * it with Gson and passes the result to the application. Only a network copy that parses is cached
 * and stamps the day. The update half turns UpdateChecker's results 3 and 4 into dialogs that
 * download the apk or install the stored file.
 */
package com.qihoo.gaia.update;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.R;
import com.qihoo.gaia.bean.MsoConfig;
import com.qihoo.gaia.config.UrlConfig;
import com.qihoo.gaia.download.DownloadHelper;
import com.qihoo.haosou.core.dialog.CustomDialog;
import com.qihoo.haosou.core.util.PreferenceUtil;
import com.qihoo.haosou.msearchpublic.util.ApkInstaller;
import com.qihoo.haosou.msearchpublic.util.DateUtil;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.haosou.msearchpublic.util.PrefUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.regex.Pattern;

/**
 * Pulls the server config (MsoConfig) and hands it to QihooApplication.applyMsoConfig, and runs
 * the version check with its dialogs. The config is pulled once a day (the date is kept in
 * "last_pull_date_main_process", which a first install clears) and cached in files/mso_config.json,
 * which is applied first.
 */
public class PullDataManager {

    /**
     * The query string is left open: pullConfig appends vc= and the stat params right after the
     * question mark.
     */
    public static final String CONFIG_URL = "http://m.search.example/mhtml/gaia_app/config.json?";
    /**
     * Name of the cache file inside the app's private files directory.
     */
    private static final String CONFIG_FILE = "mso_config.json";

    private static PullDataManager instance;

    public static synchronized PullDataManager getInstance() {
        if (instance == null) {
            instance = new PullDataManager();
        }
        return instance;
    }

    /**
     * @param checkUpdate also run the daily version check
     * @param force       pull even if the config was pulled today
     */
    public void pullData(final boolean checkUpdate, final boolean force) {
        // Each call starts its own thread. The config pull finishes before the version check
        // begins.
        new Thread() {
            @Override
            public void run() {
                pullConfig(force);
                if (checkUpdate) {
                    new UpdateChecker().check();
                }
            }
        }.start();
    }

    /**
     * Blocking. Returns the config applied, or null.
     */
    public MsoConfig pullConfig(boolean force) {
        final QihooApplication app = QihooApplication.getInstance();
        MsoConfig applied = null;
        // The cache is applied only while the application holds no config yet, so a cached copy
        // never replaces one already applied in this process.
        if (app.getMsoConfig() == null) {
            // fromNet false tells applyMsoConfig that this copy came from the cache.
            applied = apply(readCache(app), false);
        }
        String today = DateUtil.formatToday();
        // A stored date equal to today means a successful pull already ran today. force skips this
        // check.
        if (!force && today.equals(PreferenceUtil.getString(app, "last_pull_date_main_process", ""))) {
            return applied;
        }
        try {
            // vc carries the app's version code, followed by the common stat params.
            String json = UpdateChecker.fetch(CONFIG_URL + "vc=" + app.getVersionCode() + UrlConfig.buildStatParams());
            MsoConfig cfg = apply(json, true);
            // The cache and the date are written only when the body parsed into a config. A bad or
            // empty reply keeps the previous cache and lets the next call retry.
            if (cfg != null) {
                // Written after apply, so the cached copy is always one the application has
                // accepted.
                writeCache(app, json);
                PreferenceUtil.putString(app, "last_pull_date_main_process", today);
                applied = cfg;
            }
        } catch (Exception e) {
            // Network failures are logged and swallowed. The caller then gets the cached config,
            // or null.
            LogUtil2.logException(e);
        }
        // Null when neither the cache nor the network gave a config. It is also null when a config
        // was already held, so the cache was skipped, and today's pull had already run.
        return applied;
    }

    /**
     * Returns null on null or empty input and on any parse failure. A parsed config is applied
     * before it is returned, so the caller's cache write follows the application's change.
     */
    private MsoConfig apply(String json, boolean fromNet) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // MsoConfig keeps compiled patterns in fields; Gson is handed them as regex strings
            // rather than reflecting into java.util.regex.Pattern.
            MsoConfig cfg = new GsonBuilder().registerTypeAdapter(Pattern.class, new JsonDeserializer<Pattern>() {
                @Override
                public Pattern deserialize(JsonElement e, Type t, JsonDeserializationContext c) {
                    // A malformed regex makes Pattern.compile throw, and the catch below turns
                    // that into null. One bad pattern therefore rejects the whole config.
                    return Pattern.compile(e.getAsString());
                }
            }).create().fromJson(json, MsoConfig.class);
            // fromJson gives null for a body that is JSON null, and such a body is neither applied
            // nor cached.
            if (cfg != null) {
                QihooApplication.getInstance().applyMsoConfig(cfg, fromNet);
            }
            return cfg;
        } catch (Exception e) {
            LogUtil2.logException(e);
            return null;
        }
    }

    private static String readCache(Context context) {
        File file = new File(context.getFilesDir(), CONFIG_FILE);
        if (!file.exists()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            // Sized from the file length. The int cast limits reads to files under 2 GB.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            // read may return fewer bytes than asked for, so the loop continues until the buffer
            // is full or the stream ends.
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) break;
                off += n;
            }
            in.close();
            // Only the bytes actually read are decoded, so a file that shrank while being read
            // gives a shorter string, not trailing zeros.
            return new String(data, 0, off, "utf-8");
        } catch (Exception e) {
            LogUtil2.logException(e);
            return null;
        }
    }

    private static void writeCache(Context context, String json) {
        try {
            // FileOutputStream truncates an existing file, so each write replaces the whole cache.
            FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), CONFIG_FILE));
            out.write(json.getBytes("utf-8"));
            out.close();
        } catch (Exception e) {
            LogUtil2.logException(e);
        }
    }

    /**
     * @param auto        an automatic check, skipped when one ran today
     * @param userStarted the user asked for it: always checks
     */
    public void checkUpdate(final boolean auto, final boolean userStarted) {
        // userStarted wins over auto. A user check posts to the SettingsActivity bus, and a check
        // that is not automatic runs at once on the default bus. Only the automatic case passes
        // through the once-a-day gate.
        new Thread() {
            @Override
            public void run() {
                if (userStarted) {
                    new UpdateChecker("SettingsActivity").checkNow();
                } else if (!auto) {
                    new UpdateChecker().checkNow();
                } else {
                    new UpdateChecker().check();
                }
            }
        }.start();
    }

    /** A timed-out check is retried at the next automatic check. */
    public void onCheckTimeout(Context context) {
        // Clearing the stored date lets the next UpdateChecker.check run, because that method
        // returns early only when this key equals today.
        PrefUtils.putString("update_check_date", "");
    }

    /** Result 3 seen by the browser. */
    public void handleRefreshResult(Activity activity, Intent data) {
        // The browser routes RESULT_NEW_UPDATE here, and its intent carries the apk url.
        onNewUpdate(activity, data);
    }

    /** Result 4 seen by the browser. */
    public void handleExitResult(Activity activity, Intent data) {
        // The browser routes RESULT_RESERVED_UPDATE here, and its intent carries the local path.
        onReservedUpdate(activity, data);
    }

    /** Offers to download the new version. */
    public void onNewUpdate(final Activity activity, Intent data) {
        final String url = data.getStringExtra("url");
        // A finishing activity, or a result with no url to download, shows nothing.
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(url)) {
            return;
        }
        showUpdateDialog(activity, data, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Downloads with the apk mime type, leaving the other arguments empty, null or 0.
                // Once this download of the url finishes, a later check turns result 3 into 4
                // through findFinishedDownload.
                DownloadHelper.downloadFile(activity, url, "", null,
                        "application/vnd.android.package-archive", 0, null, null);
            }
        });
    }

    /** Offers to install the already downloaded new version. */
    public void onReservedUpdate(final Activity activity, Intent data) {
        final String path = data.getStringExtra("path");
        // UpdateChecker sets path only for result 4, so any other intent shows nothing.
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(path)) {
            return;
        }
        showUpdateDialog(activity, data, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ApkInstaller.install(activity, path);
            }
        });
    }

    private void showUpdateDialog(Activity activity, Intent data, DialogInterface.OnClickListener onUpdate) {
        // The title is the update label plus the version name. String.valueOf turns a missing desc
        // into the text "null" instead of throwing.
        new CustomDialog.Builder(activity)
                .setTitle(activity.getString(R.string.update_label) + " " + data.getStringExtra("version_name"))
                .setMessage(String.valueOf(data.getStringExtra("desc")))
                .setPositiveButton(activity.getString(R.string.update_now), onUpdate)
                .setNegativeButton(activity.getString(R.string.update_later), null)
                .show();
    }
}
