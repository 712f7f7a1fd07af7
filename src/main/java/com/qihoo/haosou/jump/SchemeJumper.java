/*
 * Turns a scheme url or a bare target url into an Android launch. handleSchemeUrl checks the token
 * and the prefix and cuts out the JSON part. openFromJson then stores app_url, web_url,
 * leidian_url and pkg_name in fields and either opens the app url or launches the package.
 * openUrlWithParams first tries to route a url into the plugin process, starting that process and
 * calling itself again once it connects, and otherwise fires an ACTION_VIEW intent. The fields
 * context, webUrl and leidianUrl are shared state, and the optional JumpCallback hears about
 * errors, fallbacks and successful opens.
 */
package com.qihoo.haosou.jump;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.haosou.msearchpublic.util.NetworkUtil;
import com.qihoo.haosou.plugin.base.PluginInitializer;
import com.qihoo.plugin.IStartPluginProcessListener;
import com.qihoo.plugin.PluginOpenFilter;
import com.qihoo.plugin.aidl.IPluginProcess;
import com.qihoo.plugin.core.PluginManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens apps, web pages and plugin pages described by scheme urls.
 */
public class SchemeJumper {
    /** schemeUrl中的app_url键的值，app的scheme */
    private String appUrl;
    /** schemeUrl中的web_url键的值 */
    private String webUrl;

    /**
     * Value of the leidian_url key; it is only handed back through onFallback, together with
     * webUrl.
     */
    private String leidianUrl;
    /** schemeUrl中的pkg_name键的值 */
    private String pkgName;

    /**
     * Set by handleSchemeUrl and jump, and read by launchPackage, which takes no context of its
     * own; if it is still null there, the failure is caught and reported as onFallback.
     */
    private Context context;

    /**
     * Optional; every use is null-checked, so without setCallback all failures pass silently.
     */
    private JumpCallback callback;

    /**
     * An anonymous Vector subclass whose instance initializer adds the three checks in this fixed
     * order.
     */
    List<CapabilityCheck> handlers = new Vector<CapabilityCheck>() {{
        add(new SdkCheck());
        add(new NovelCheck());
        add(new AlwaysEnabledCheck());
    }};
    /**
     * pluginHandler serves openInPlugin and pluginFilter serves openWithFilter; both are created
     * once in the constructor.
     */
    private PluginLoadDelegate pluginHandler;
    private PluginLoadForwarder pluginFilter;

    public SchemeJumper() {
        pluginHandler = new PluginLoadDelegate();
        pluginFilter = new PluginLoadForwarder();
    }

    /**
     * Handler the url, if it is not a schemeUrl, ignore it
     * @param context the context
     * @param schemeUrl the schemeUrl
     */
    public void handleSchemeUrl(Context context, String schemeUrl){
        // The url must contain the session token somewhere and start with the fixed prefix; any
        // other url is ignored with no callback.
        if(schemeUrl.contains(SessionToken.getToken())){
            if(schemeUrl.startsWith("$web_app#scheme_url:")){
                try{
                    this.context = context;
                    // Splits on the literal "#{"; for example
                    // "$web_app#scheme_url:x#{"app_url":"a"}" gives two parts, and the second gets
                    // its "{" back to become {"app_url":"a"}. No "#{" or more than one gives a
                    // length other than 2, and the url is dropped with no callback.
                    String[] parts = schemeUrl.split("#\\{");
                    if (parts.length == 2) {
                        schemeUrl = "{" + parts[1];
                        openFromJson(schemeUrl);
                    }
                }catch (Exception e){
                    // Exceptions from the opening path arrive here as onError with their string
                    // form; JSON errors are reported by openFromJson itself.
                    if(callback != null){
                        callback.onError(e + "");
                    }
                }
            }
        }
    }

    /**
     * open page by json string
     * @param jsonStr the json part of the schemeUrl
     */
    private void openFromJson(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            // optString with a "" default turns missing keys into empty strings, so every parse
            // overwrites the values a previous scheme left behind.
            appUrl = json.optString("app_url","");
            webUrl = json.optString("web_url","");
            leidianUrl = json.optString("leidian_url","");
            pkgName = json.optString("pkg_name","");
            // app_url takes precedence over pkg_name; when both are empty nothing is opened and no
            // callback fires.
            if (!TextUtils.isEmpty(appUrl)) {
                openUrlWithParams(context, appUrl, null);
            }else if(!TextUtils.isEmpty(pkgName)){
                launchPackage(pkgName);
            }

        } catch (JSONException e) {
            if (callback != null) {
                callback.onError("" + e);
            }

        }
    }

    public void setCallback(JumpCallback callback) {
        this.callback = callback;
    }



    /**
     * Launch the app by package name
     * @param packageName package name
     */
    public void launchPackage(String packageName){
        // Any exception while looking up or starting the launch intent is reported as onFallback,
        // carrying the web urls from the last parsed scheme.
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(
                    packageName);
            context.startActivity(intent);
        }catch (Exception e){
            if(callback != null){
                callback.onFallback(webUrl,leidianUrl);
            }
        }
    }

    /** Opens target (a url or a plugin action) from a caller that has no scheme url. */
    public boolean jump(Context context, String target) {
        // Stores the context so that a later launchPackage call can use it.
        this.context = context;
        return openUrl(context, target);
    }

    public boolean openUrl(Context context, String url) {
        return openUrlWithParams(context, url, null);
    }

    public boolean openUrlWithParams(Context context, String url, HashMap<String, String> params) {
        return openUrlWithParams(context, url, params, false);
    }

    /** connected: the plugin process answered, so the process list is not looked at again. */
    private boolean openUrlWithParams(final Context context, final String url, final HashMap<String, String> params, boolean connected) {
        // A stored false under "loadnovel" in the "loadplugin" preferences disables this whole
        // path, returning false before even the plain intent is tried; the default is true.
        SharedPreferences pref = context.getSharedPreferences("loadplugin", Context.MODE_PRIVATE);
        boolean loadNovel = pref.getBoolean("loadnovel", true);
        if (!loadNovel) {
            return false;
        }
        // With no network, the plugin route is skipped and the url goes straight to an ACTION_VIEW
        // intent.
        if (NetworkUtil.isNetworkAvailable()) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procInfoList = am.getRunningAppProcesses();
            // The plugin process is recognised by name: the app's package name with ":plugin"
            // appended.
            String pluginProcessName = context.getPackageName() + ":plugin";
            boolean pluginRunning = false;
            for (ActivityManager.RunningAppProcessInfo procInfo : procInfoList) {
                if (procInfo.processName.equals(pluginProcessName)) {
                    pluginRunning = true;
                    break;
                }
            }
            // Both calls run on every pass, in this order, before either plugin branch.
            PluginInitializer.initialize(context);
            PluginInitializer.prepare(context);
            // On the first call with the plugin process down, this shows a toast, starts the
            // process and returns true at once. The listener then calls this method again with
            // connected set to true, which skips this branch so the retry cannot loop. The retry's
            // own result is never returned to a caller.
            if (!pluginRunning && !connected) {
                // The toast text depends only on whether params carries a URL_PARAM key.
                if (params != null && params.containsKey("URL_PARAM")) {
                    Toast.makeText(context, "Acme探索全屏看图", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "正在启动，请稍候", Toast.LENGTH_SHORT).show();
                }
                // retry once the plugin process is up
                PluginManager.getInstance().startPluginProcess(new IStartPluginProcessListener() {
                    @Override
                    public void onConnected(IPluginProcess process) {
                        openUrlWithParams(context, url, params, true);
                    }
                });
                return true;
            } else if (openInPlugin(context, url, params)) {
                return true;
            }
        }
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // FLAG_ACTIVITY_NEW_TASK allows context to be an application or service context rather
            // than an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Each entry becomes a string extra; a failure while copying them is only logged, and
            // the intent is still started.
            if (params != null) {
                try {
                    for (Map.Entry<String,String> entry : params.entrySet()) {
                        intent.putExtra(entry.getKey(), entry.getValue());
                    }
                } catch (Exception e) {
                    LogUtil2.logException(e);
                }
            }
            context.startActivity(intent);
            // onOpened fires only when startActivity returns without throwing.
            if(callback != null){
                callback.onOpened();
            }
        } catch (Exception e) {
            // For example, when no activity handles the uri, onFallback receives webUrl and
            // leidianUrl and the method returns false.
            if(callback != null){
                callback.onFallback(webUrl,leidianUrl);
            }
            return false;
        }
        return true;
    }

    /**
     * Builds an ACTION_VIEW intent carrying params as extras and returns whether the plugin layer
     * takes it. A url that pluginHandler.isQmapUrl accepts counts as handled even when nothing
     * starts: while the handler is loading or throttled the request is dropped, and exceptions
     * from the start are swallowed. Any other url returns whatever PluginOpenFilter.startActivity
     * returns.
     */
    public boolean openInPlugin(Context context, String url, HashMap<String,String> params) {
        boolean success = false;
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
        // intent is still null only when Uri.parse or the Intent constructor threw; isQmapUrl
        // alone then decides the result.
        if (intent != null) {
            if (pluginHandler != null && pluginHandler.isQmapUrl(url)) {
                success = true;
                if (pluginHandler.isLoading() || pluginHandler.isThrottled()) {
                } else {
                    try {
                        PluginOpenFilter.startActivity(context, intent, pluginHandler);
                    } catch (Exception e) {
                    }
                }
            } else {
                success = PluginOpenFilter.startActivity(context, intent);
            }
        } else {
            if (pluginHandler != null) {
                success = pluginHandler.isQmapUrl(url);
            }
        }
        return success;
    }

    /**
     * Builds the intent the same way but routes it through pluginFilter. Plugin initialization
     * happens here, and only when the url matches and the filter is neither loading nor throttled;
     * a url that does not match does nothing, and no result is returned.
     */
    public void openWithFilter(Context context, String url, HashMap<String,String> params) {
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
        if (intent != null && pluginFilter != null && pluginFilter.isQmapUrl(url)) {
            if (!pluginFilter.isLoading() && !pluginFilter.isThrottled()) {
                PluginInitializer.initialize(context);
                PluginInitializer.prepare(context);
                PluginOpenFilter.startActivity(context, intent, pluginFilter);
            }
        }
    }

    /**
     * the callback of {@link #openFromJson(String)}
     */
    public interface JumpCallback{
        /**
         * The scheme url or its json string is wrong
         * @param e the error message
         */
        void onError(String e);

        /**
         * Launching the appUrl or the package failed, so the webUrl may be opened instead.
         */
        void onFallback(String webUrl,String leidianUrl);

        /**
         * Launch the appurl success
         */
        void onOpened();

    }
}
