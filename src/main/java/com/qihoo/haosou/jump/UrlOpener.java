/*
 * Opens links by trying a plugin first and then a plain view intent, reporting through
 * UrlOpenListener. handleSchemeUrl accepts only strings that carry the session token. It parses
 * their JSON config into the URL fields, then opens app_url or launches pkg_name. Before a plugin
 * open the ":plugin" process is checked; if it is not running, it is started and the open is
 * retried once it connects. Qmap URLs go through PluginOpenFilter with a load listener, gated by
 * the shared loading flag and the 2-second throttle in PluginLoadState.
 */
package com.qihoo.haosou.jump;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo.haosou.msearchpublic.util.CapabilityChecker;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.haosou.plugin.base.PluginStartupStore;
import com.qihoo.plugin.IStartPluginProcessListener;
import com.qihoo.plugin.PluginOpenFilter;
import com.qihoo.plugin.aidl.IPluginProcess;
import com.qihoo.plugin.core.PluginManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开时首选应用
 */
public class UrlOpener {

    List<CapabilityCheck> checks = new Vector<CapabilityCheck>() {{
        add(new SdkCheck());
        add(new NovelCheck());
        add(new AlwaysEnabledCheck());
    }};

    private UrlOpenListener listener;

    private Context context;

    /**
     * Set by parseConfig, with missing keys as empty strings; webUrl and leidianUrl are what
     * onFallback receives, and they are null before any config is parsed.
     */
    private String appUrl;
    private String webUrl;
    private String leidianUrl;
    private String pkgName;

    /**
     * Both listeners route to the PluginLoadState singleton, so loading and throttle state is
     * shared across all UrlOpener instances.
     */
    private PluginLoadDelegate loadDelegate = new PluginLoadDelegate();
    private PluginLoadForwarder loadForwarder = new PluginLoadForwarder();

    /**
     * Ignores the string unless it contains the session token and starts with the scheme_url
     * prefix. The JSON tail is found by splitting on "#{" and putting the brace back, e.g. a tail
     * of #{"app_url":"x"} becomes {"app_url":"x"}. A string with more or fewer than one "#{" is
     * dropped silently.
     */
    public void handleSchemeUrl(Context context, String webUrl) {
        if (webUrl.contains(SessionToken.getToken())) {
            if (webUrl.startsWith("$web_app#scheme_url:")) {
                try {
                    // Stored before parsing because launchPackage and the open path read this
                    // field.
                    this.context = context;

                    String[] parts = webUrl.split("#\\{");
                    if (parts.length == 2) {
                        parseConfig("{" + parts[1]);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onError(e + "");
                    }
                }
            }
        }
    }

    /**
     * app_url takes priority over pkg_name; when both are empty nothing is opened and no listener
     * is called.
     */
    private void parseConfig(String data) {
        try {
            JSONObject obj = new JSONObject(data);
            appUrl = obj.optString("app_url", "");
            webUrl = obj.optString("web_url", "");
            leidianUrl = obj.optString("leidian_url", "");
            pkgName = obj.optString("pkg_name", "");

            if (!TextUtils.isEmpty(appUrl)) {
                openUrlWithParams(context, appUrl, null);
            } else if (!TextUtils.isEmpty(pkgName)) {
                launchPackage(pkgName);
            }
        } catch (JSONException e) {
            if (listener != null) {
                listener.onError(e + "");
            }
        }
    }

    public void setListener(UrlOpenListener listener) {
        this.listener = listener;
    }

    /**
     * Needs the context set by handleSchemeUrl; any exception while getting or starting the launch
     * intent is reported as onFallback with the current fallback URLs.
     */
    public void launchPackage(String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            context.startActivity(intent);
        } catch (Exception e) {
            if (listener != null) {
                listener.onFallback(webUrl, leidianUrl);
            }
        }
    }

    public boolean openUrl(Context context, String url) {
        return openUrlWithParams(context, url, null);
    }

    public boolean openUrlWithParams(Context context, String url, HashMap<String, String> params) {
        return openUrlWithParams(context, url, params, false);
    }

    /** connected: the plugin process answered, so the process list is not looked at again. */
    private boolean openUrlWithParams(final Context context, final String url, final HashMap<String, String> params, boolean connected) {
        // When the loadnovel preference is false, nothing is tried and false is returned, with no
        // listener call.
        SharedPreferences loadPlugin = context.getSharedPreferences("loadplugin", Context.MODE_PRIVATE);
        if (!loadPlugin.getBoolean("loadnovel", true)) {
            return false;
        }
        if (CapabilityChecker.isPluginSupported()) {
            List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
            // The plugin runs in a separate process named after this package plus a ":plugin"
            // suffix, which is found by scanning the running processes.
            String pluginProcessName = context.getPackageName() + ":plugin";
            boolean pluginProcessRunning = false;
            Iterator<ActivityManager.RunningAppProcessInfo> iterator = processes.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().processName.equals(pluginProcessName)) {
                    pluginProcessRunning = true;
                    break;
                }
            }
            PluginStartupStore.saveStartupTime(context);
            PluginStartupStore.notifyPluginStart(context);
            // If that process is down on the first attempt, a toast is shown, the process is
            // started and true is returned at once; the real open happens in onConnected, and its
            // result is not reported back.
            if (!pluginProcessRunning && !connected) {
                if (params != null && params.containsKey("URL_PARAM")) {
                    Toast.makeText(context, "\u597d\u641c\u63a2\u7d22\u5168\u5c4f\u770b\u56fe", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "\u6b63\u5728\u542f\u52a8\uff0c\u8bf7\u7a0d\u5019", Toast.LENGTH_LONG).show();
                }
                // 插件进程启动后再次打开
                PluginManager.getInstance().startPluginProcess(new IStartPluginProcessListener() {
                    @Override
                    public void onConnected(IPluginProcess process) {
                        // Re-enters with connected set, so the process is not started again and
                        // the plugin open is tried directly.
                        openUrlWithParams(context, url, params, true);
                    }
                });
                return true;
            }
            if (tryOpenPlugin(context, url, params)) {
                return true;
            }
        }

        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (params != null) {
                try {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        intent.putExtra(entry.getKey(), entry.getValue());
                    }
                } catch (Exception e) {
                    LogUtil2.logException(e);
                }
            }

            context.startActivity(intent);
            if (listener != null) listener.onOpened();
            return true;
        } catch (Exception e) {
            if (listener != null) listener.onFallback(webUrl, leidianUrl);
        }
        return false;
    }

    /**
     * Returns true when the plugin path claims the URL. Qmap URLs are always claimed, even when
     * the launch is skipped because a load is running or the call is throttled, and even when the
     * launch throws. Other URLs return whatever PluginOpenFilter.startActivity reports.
     */
    public boolean tryOpenPlugin(Context context, String url, HashMap<String, String> params) {
        Intent intent = null;
        try {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (params != null) {
                for (String key : params.keySet()) {
                    intent.putExtra(key, params.get(key));
                }
            }
        } catch (Exception e) {
            LogUtil2.logException(e);
        }

        if (intent != null) {
            if (loadDelegate != null && loadDelegate.isQmapUrl(url)) {
                // The order matters: isThrottled records the time, so it is consulted only when no
                // load is running.
                if (!loadDelegate.isLoading() && !loadDelegate.isThrottled()) {
                    try {
                        PluginOpenFilter.startActivity(context, intent, loadDelegate);
                    } catch (Exception e) {
                    }
                }
                return true;
            } else {
                if (PluginOpenFilter.startActivity(context, intent))
                    return true;
            }
        } else {
            // 无法构造intent时，仍拦截qmap链接
            if (loadDelegate != null && loadDelegate.isQmapUrl(url)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Launches only qmap URLs, and only when no load is running and the last throttle check was at
     * least 2 seconds earlier; other URLs are ignored without any callback.
     */
    public void openPluginActivity(final Context context, final String url, final HashMap<String, String> params) {
        Intent intent = null;
        try {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (params != null) {
                for (String key : params.keySet()) {
                    intent.putExtra(key, params.get(key));
                }
            }
        } catch (Exception e) {
            LogUtil2.logException(e);
        }

        if (intent != null && loadForwarder != null && loadForwarder.isQmapUrl(url)
                && !loadForwarder.isLoading() && !loadForwarder.isThrottled()) {
            PluginStartupStore.saveStartupTime(context);
            PluginStartupStore.notifyPluginStart(context);
            PluginOpenFilter.startActivity(context, intent, loadForwarder);
        }
    }

    /**
     * onOpened follows a plain intent launch, onFallback a failed launch, and onError an exception
     * while handling a scheme string.
     */
    public interface UrlOpenListener {
        public void onOpened();
        public void onFallback(String webUrl, String leidianUrl);
        public void onError(String msg);
    }
}
