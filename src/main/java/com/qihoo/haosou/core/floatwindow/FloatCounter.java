/*
 * Reports float-window and auto-start statistics as HTTP GETs whose URLs are built by string
 * concatenation: the base stats address, the user-info parameters from UrlCount, then '&'-prefixed
 * fields. Every request goes through sendCount onto the shared Volley queue from HttpManager,
 * which reports to an optional listener. AutoStartTask assembles the auto-start URL off the main
 * thread, adding labels of installed apps taken from a stored target list, and sends it in
 * onPostExecute. The target and installed-app lists are static and reused by later tasks once
 * filled.
 */
package com.qihoo.haosou.core.floatwindow;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.qihoo.haosou._public._interface._ICountListener;
import com.qihoo.haosou._public.funccount.UrlCount;
import com.qihoo.haosou._public.http.HttpManager;
import com.qihoo.haosou.core.BaseAsyncTask;
import com.qihoo.haosou.jump.AppInfo;
import com.qihoo.haosou.jump.AppPackageCache;
import com.qihoo.haosou.msearchpublic.util.FileStorage;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.haosou.msearchpublic.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class FloatCounter {
    /**
     * Ends with '?'; every later piece is joined onto it as given, with no encoding.
     */
    private final String BASE_URL = "http://stats.example/gaia_app/floatwindow.htm?";
    private final String STATE_PARAM = "&state=";
    private final String QUERY_PARAM = "&q=";
    private final String APP_PARAM = "&app=";
    private static int TYPE_FIRST = 1;
    private static int TYPE_SECOND = 2;
    /**
     * Never assigned after initialization, so both public senders pass 0, which matches neither
     * TYPE_FIRST nor TYPE_SECOND; with their null listener no callback runs either way.
     */
    private int stateCode = 0;
    Context appContext;

    public FloatCounter(Context context) {
        appContext = context;
    }

    public void sendFloatWindowCount(Context oContext, String state, String pagename,
                                     String appname, String version) {
        // Only state is guarded; the other arguments are concatenated as they are, so a null
        // pagename becomes q=null in the URL.
        if (TextUtils.isEmpty(state)) {
            state = "";
        }
        String strUrl = BASE_URL + UrlCount.getUserInfoParam(oContext) + STATE_PARAM + state +
                "&configuration=" + version + QUERY_PARAM + pagename + APP_PARAM + appname;
        sendCount(strUrl, stateCode, null);
    }

    /**
     * param is appended right after the user info, so it should begin with '&'; nothing is sent
     * when the instance was built with a null context.
     */
    public void sendCountWithParams(String param) {
        if (appContext != null) {
            sendCount(BASE_URL + UrlCount.getUserInfoParam(appContext) + param, stateCode, null);
        }
    }

    /**
     * @param strUrl  请求的地址
     * @param type    用于区分请求类型
     * @param handler 请求结果处理器
     */
    private static void sendCount(final String strUrl, final int type, final _ICountListener handler) {
        LogUtil2.debug("=========sendCount url=" + strUrl);
        // Success notifies the listener only for TYPE_FIRST or TYPE_SECOND, and other types stay
        // silent; failure calls any non-null listener with an empty URL and false regardless of
        // type.
        StringRequest vRequest = new StringRequest(Request.Method.GET, strUrl, new Response
                .Listener<String>() {

            @Override
            public void onResponse(String response) {
                handleSuccess(response);
            }

            public void handleSuccess(String response) {
                LogUtil2.info(getClass().toString(), "send auto count success");
                if (type == TYPE_FIRST && handler != null) {
                    handler.OnFinished(strUrl, true);
                } else if (type == TYPE_SECOND && handler != null) {
                    handler.OnFinished(strUrl, true);
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (handler != null) {
                    handler.OnFinished("", false);
                }
            }
        });
        // Only enqueues the request; both listeners run later, when Volley delivers the result.
        HttpManager.getInstance().addToRequestQueue(vRequest);
    }

    public void runAutoStartTask(Context oContext, String oPostParams,
                                 _ICountListener handler) {
        new AutoStartTask(oContext, oPostParams, handler).execute();
    }

    /**
     * Strips every space from Build.MODEL, e.g. "Nexus 5" becomes "Nexus5", keeping the phone_type
     * value free of spaces.
     */
    public static String getPhoneModel() {
        String model = Build.MODEL;
        model = model.replace(" ", "");
        return model;
    }

    static class AutoStartTask extends BaseAsyncTask<Void, Void, String> {

        /**
         * Static, so filled lists survive across tasks in the process; each is reloaded only while
         * null or empty.
         */
        private static List<AppEntry> targetApps = new ArrayList<FloatCounter.AppEntry>();
        private static List<AppInfo> installedApps = new ArrayList<AppInfo>();
        private String extraParams;
        private _ICountListener listener;
        private Context context;

        public AutoStartTask(Context context, String extraParams, _ICountListener listener) {
            this.extraParams = extraParams;
            this.listener = listener;
            this.context = context;
        }

        @Override
        protected String doInBackground(Void... params) {

            // Runs on the background thread, so the file and package reads below stay off the main
            // thread; extraParams is appended unchanged and should start with '&'.
            String url = "http://stats.example/gaia_app/autostart.htm?" + UrlCount
                    .getUserInfoParam(context) +
                    "&configuration=" + UrlCount.getConfigId(context) +
                    "&network_type=" + NetworkUtil.getNetworkType(context) +
                    "&phone_type=" + getPhoneModel() + extraParams;

            if (targetApps == null || targetApps.size() == 0) {
                targetApps = loadTargetApps();
                LogUtil2.info("target app list size:" + targetApps.size());
            }
            if (installedApps == null || installedApps.size() == 0) {
                installedApps = AppPackageCache.getAppInfos(context);
            }
            if (targetApps != null && installedApps != null) {

                StringBuilder builder = new StringBuilder();
                // The outer loop follows target-list order, and the inner break adds one label per
                // target even if several installed entries match; e.g. targets (A, pkg.a) and (B,
                // pkg.b) with only pkg.b installed give "B_", trimmed to "B", then &apps=B.
                for (AppEntry target : targetApps) {
                    for (AppInfo app : installedApps) {
                        if (target.packageName.equalsIgnoreCase(app.packageName)) {
                            builder.append(target.label).append('_');
                            break;
                        }
                    }
                }

                // Removes the trailing '_' left by the loop; when nothing matched, no apps field
                // is added.
                if (builder.length() > 0) {
                    builder.deleteCharAt(builder.length() - 1);
                }
                if (builder.length() > 0) {
                    url += "&apps=" + builder.toString();
                }
            }

            LogUtil2.Logger.log();
            LogUtil2.debug(url);
            return url;
        }

        private List<AppEntry> loadTargetApps() {
            List<AppEntry> list = new ArrayList<FloatCounter.AppEntry>();
            // The stored "app" text is Base64-decoded into a String with the platform default
            // charset, then read one "label,packageName" entry per line; lines that do not split
            // into exactly two parts are skipped.
            String data = new FileStorage(context).load("app");
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            String decodeStr = new String(bytes);

            String[] entrys = decodeStr.split("\n");
            for (String entry : entrys) {
                String[] split = entry.split(",");
                if (split.length == 2) {
                    AppEntry app = new AppEntry(split[0], split[1]);
                    LogUtil2.info("target :" + split[1]);
                    list.add(app);
                }
            }
            return list;
        }

        /**
         * Runs on the main thread and sends with TYPE_FIRST, so a non-null listener gets the URL
         * and true on success.
         */
        @Override
        protected void onPostExecute(String url) {
            sendCount(url, TYPE_FIRST, listener);
        }
    }

    /**
     * Pairs the label reported in the apps field with the package name matched case-insensitively
     * against installed apps.
     */
    static class AppEntry implements Comparable<Object> {
        public String label;
        public String packageName;

        public AppEntry(String label, String packageName) {
            this.label = label;
            this.packageName = packageName;
        }

        @Override
        public int compareTo(Object other) {
            return 0;
        }
    }
}
