/*
 * Keeps per-action usage counters in one multi-process SharedPreferences file and
 * network-diagnosis strings in a second one. It uploads each file to a stats or log server through
 * the shared Volley queue, and clears that file once the server answers with success. It also
 * builds GET URLs that all carry the same device parameters (version name and code, build model,
 * verify id and mostly channel). It sends one-off reports for push arrival, label names and using
 * time, and can look up the label of the app in the foreground task. Counting and uploading are
 * decoupled: the functionCount overloads only touch local storage, and nothing reaches the network
 * until sendFunctionCount or sendUrlConsumeCount runs.
 */
package com.qihoo.haosou._public.funccount;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.qihoo.haosou._public.app.AppContextHolder;
import com.qihoo.haosou._public.http.HttpManager;
import com.qihoo.haosou.msearchpublic.util.AssetFileReader;
import com.qihoo.haosou.msearchpublic.util.DeviceUtils;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the class is used without instances; the only mutable state kept in
 * memory is the cached user-info string, while everything else lives in the two preference files.
 */
public class UrlCount implements PreferenceKeys {
    public static final String FUNCTION_COUNT_URL = "http://stats.example/mhtml/gaia_app_version.json?";
    public static final String PUSH_ARRIVED_COUNT_URL = "http://push.example/gaia_app/push.htm?";

    /**
     * This tag has no leading '&' because it is always the first parameter: it follows the '?'
     * that ends both base URLs, or starts the payload built by getUrlConsumeCountBaseUrl.
     */
    public static final String HTTP_TAG_VERSION_NAME = "version=";
    public static final String HTTP_TAG_VERSION_CODE = "&code_version=";
    public static final String HTTP_TAG_PHONE_TYPE = "&phone_type=";
    public static final String HTTP_TAG_USER_ID = "&userid=";
    public static final String HTTP_TAG_ACTION = "&action=";
    public static final String HTTP_TAG_CHANNEL = "&channel=";

    public static final String HTTP_TAG_LABELNAME = "&labelname=";

    public static final String HTTP_TAG_QUERY = "&q=";
    public static final String HTTP_TAG_STATE = "&state=";
    public static final String HTTP_TAG_MODULE = "&module=";
    public static final String HTTP_TAG_PUSHID = "&pushid=";


    public static final String CARD_P = "&area-p=";
    public static final String CARD_B = "&area-b=";

    public static final String HTTP_TAG_USING_TIME = "&usingtime=";

    /**
     * Built on the first call that finds it empty and reused after that, so the verify id comes
     * from whichever context that first caller passed; later context arguments are ignored.
     */
    private static String USER_INFO_PARAM = null;
    public static String getUserInfoParam(Context context) {
        if (TextUtils.isEmpty(USER_INFO_PARAM)) {
            // Produces a fragment such as
            // "&srcg=gaia_app&version=V&category=internal&userid=U&channel=C&ls=L", which callers
            // append to their own URLs.
            USER_INFO_PARAM = String.format("&srcg=gaia_app&version=%s&category=internal&userid=%s&channel=%s&ls=%s",
                    DeviceUtils.getAppVersionName(),
                    DeviceUtils.getVerifyId(context),
                    AppContextHolder.getChannel(),
                    AppContextHolder.getLs());
        }
        return USER_INFO_PARAM;
    }

    /**
     * Returns -1 when test.json reads back empty, when it is not valid JSON (the exception is
     * logged), or when it has no ConfigId that optInt can turn into an int.
     */
    public static int getConfigId(Context context) {
        int configId = -1;
        AssetFileReader reader = new AssetFileReader(context);
        String result = reader.read("test.json");
        if (!TextUtils.isEmpty(result)){
            try {
                JSONObject object = new JSONObject(result);
                configId = object.optInt("ConfigId", -1);
            } catch (JSONException e) {
                LogUtil2.log(e);
            }
        }
        return configId;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static SharedPreferences getSharedPreference() {
        Context context = AppContextHolder.getContext();
        if (null == context) {
            return null;
        }

        // The "useless_func" file maps action keys to int counters, and sendFunctionCount uploads
        // and clears it; MODE_MULTI_PROCESS asks for a reload so counts written in other processes
        // are seen.
        return context.getSharedPreferences("useless_func", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static SharedPreferences getNetDiagnoseSharedPreference() {
        Context context = AppContextHolder.getContext();
        if (null == context) {
            return null;
        }

        // The "netDiagnose" file holds only String values, because sendUrlConsumeCount reads every
        // entry with getString.
        return context.getSharedPreferences("netDiagnose", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    /**
     * Read-modify-write increment: a missing key reads as 0, so the first call stores 1 and a
     * stored 3 becomes 4; apply writes to disk asynchronously.
     */
    public static void functionCount(FunctionCount source) {
        LogUtil2.log(source.getAction());
        SharedPreferences preferences = getSharedPreference();
        if (null == preferences) {
            return;
        }

        int count = preferences.getInt(source.getAction(), 0);
        count++;
        preferences.edit().putInt(source.getAction(), count).apply();
    }

    /**
     * Same increment keyed by a raw string; a string equal to an enum action updates the same
     * counter as the enum overload.
     */
    public static void functionCount(String source) {
        LogUtil2.log(source);
        SharedPreferences preferences = getSharedPreference();
        if (null == preferences) {
            return;
        }

        int count = preferences.getInt(source, 0);
        count++;
        preferences.edit().putInt(source, count).apply();
    }

    /**
     * Stores a flag as 1 or 0 instead of incrementing; since both values are >= 0,
     * sendFunctionCount uploads it like any other count.
     */
    public static void functionCount(FunctionCount source, boolean state) {
        LogUtil2.log(source.getAction());
        SharedPreferences preferences = getSharedPreference();
        if (null == preferences) {
            return;
        }
        preferences.edit().putInt(source.getAction(), state ? 1 : 0).apply();
    }

    public static void netDiagnoseSave(String string) {
        SharedPreferences preferences = getNetDiagnoseSharedPreference();
        if (null == preferences) {
            return;
        }
        // Overwrites the previous diagnose text; only the latest value is kept until the next
        // successful upload.
        preferences.edit().putString("netDiagnose", string).apply();
    }

    public static void netDiagnoseLenSave(long length) {
        SharedPreferences preferences = getNetDiagnoseSharedPreference();
        if (null == preferences) {
            return;
        }
        // The length is stored as a String, not a long, because sendUrlConsumeCount reads values
        // with getString, which would throw ClassCastException on a long entry.
        preferences.edit().putString("netDiagnoseLen", String.valueOf(length)).apply();
    }

    /**
     * 说明:客户端收到push,发起通知到后台
     *
     * @param query  string 推送的关键字
     * @param module string push的模块名
     * @param id     string 推送的id
     */
    public static void sendPushArrived(final String query, final String module, final String id) {
        // nextInt(59999) yields 0..59998, so adding 1 gives a delay of 1 to 59999 ms, which
        // spreads arrival reports over about a minute.
        Random random = new Random();
        final int delay = random.nextInt(59999)+1;

        LogUtil2.log("===========send push arrived delay["+delay+"]");
        // Each call creates its own Timer, which runs its single task after the delay.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The URL is built when the task fires, not when the push arrives, so device
                // values are read at send time.
                String url = getPushArrivedUrl(query, module, id);
                LogUtil2.log("===========send push arrived request url=" + url);
                StringRequest request = new StringRequest(Request.Method.GET, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                LogUtil2.log("===========send push arrived done.");
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                LogUtil2.log("===========send push arrived error:" +
                                                error.getMessage()
                                );
                            }
                        }
                );

                // The outcome is only logged; no retry is scheduled here.
                HttpManager.getInstance().addToRequestQueue(request);
            }
        }, delay);
    }

    /**
     * Uploads every counter as "key_count" entries joined by '-' after "&action=", e.g.
     * {click_home:3, click_share:1} gives "...&action=click_home_3-click_share_1", in the key
     * set's iteration order. The request is sent even when no counters exist, with an empty action
     * value.
     */
    public static void sendFunctionCount(String version, final int ms) {
        SharedPreferences preferences = getSharedPreference();
        if (null == preferences) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        try {
            Set<String> keys = preferences.getAll().keySet();
            for (String s:keys) {
                // The default -1 and the ">= 0" test skip keys that have no int; a non-int value
                // makes getInt throw, and the catch keeps whatever was appended before that key.
                int count = preferences.getInt(s, -1);
                if (count >= 0) {
                    // The separator goes in front of every entry except the first, so the list
                    // never starts with '-'.
                    builder.append(TextUtils.isEmpty(builder) ? "" : "-");
                    builder.append(s).append('_').append(count);
                }
            }
        } catch (Exception e) {
            LogUtil2.log("=========function count e=" + e);
            LogUtil2.log(e);
        }
        String url = getFunctionCountBaseUrl() + builder;
        LogUtil2.log("=========function count url=" + url);
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtil2.log("==========function count clear");
                        // Success clears the whole file, not only the keys that were listed in
                        // this request.
                        clearFunctionCount();
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        );
        HttpManager.getInstance().addToRequestQueue(request);
    }

    /**
     * Collects each non-empty string entry as "&key=value" and posts it to the log endpoint;
     * returns without a request when nothing is stored.
     */
    public static void sendUrlConsumeCount() {
        SharedPreferences preferences = getNetDiagnoseSharedPreference();
        if (null == preferences) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        try {
            Set<String> keys = preferences.getAll().keySet();
            for (String key : keys) {
                // A non-String entry makes getString throw, and the catch below ends collection
                // with whatever was gathered so far.
                String value = preferences.getString(key, "");
                if (!TextUtils.isEmpty(value)) {
                    builder.append('&').append(key).append('=').append(value);
                }
            }
        } catch (Exception e) {
            LogUtil2.log(e);
        }

        if(TextUtils.isEmpty(builder.toString())){
            return;
        }

        StringRequest request = new StringRequest(Request.Method.POST, "http://log.example/pstat/plog.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtil2.log("==========function count clear");
                        clearNetDiagnoseCount();
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtil2.log(error.getMessage());
                    }
                }
        ) {
            // Volley calls this when it builds the POST body, so the payload is assembled at that
            // point from the captured builder.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //在这里设置需要post的参数

                try {

                    // Gives a payload like
                    // "version=V&code_version=C&phone_type=M&userid=U&channel=C&netDiagnose=...&netDiagnoseLen=...".
                    String url = getUrlConsumeCountBaseUrl() + String.valueOf(builder);
                    // URL-encoding first leaves only ASCII, so the platform-default charset used
                    // by getBytes below gives the same bytes as UTF-8.
                    String includeUrl = URLEncoder.encode(url,"utf-8");
                    // URL_SAFE replaces '+' and '/' with '-' and '_', but this flag does not stop
                    // line wrapping, so the result can contain '\n' breaks.
                    String urlConsume = Base64.encodeToString(includeUrl.getBytes(),Base64.URL_SAFE);
                    if(TextUtils.isEmpty(urlConsume)){
                        // Falling back to super.getParams gives Volley's default of no form
                        // parameters.
                        return super.getParams();
                    }
                    // Strips the line breaks added by Base64 wrapping and any trailing whitespace
                    // so msg is a single token.
                    urlConsume = urlConsume.replaceAll("\n","").trim();
                    Map<String, String> params = new HashMap<String, String>();
                    // The body always has two fields: a fixed "p" tag and the encoded payload in
                    // "msg".
                    params.put("p","gaiaapp_net");
                    params.put("msg",urlConsume);
                    return params;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return super.getParams();
            }
        };
        HttpManager.getInstance().addToRequestQueue(request);
    }

    /**
     * Wipes all counters, including ones written after the upload's snapshot was taken.
     */
    private static void clearFunctionCount() {
        SharedPreferences preferences = getSharedPreference();
        if (null == preferences) {
            return;
        }
        preferences.edit().clear().apply();
    }

    private static void clearNetDiagnoseCount() {
        SharedPreferences preferences = getNetDiagnoseSharedPreference();
        if (null == preferences) {
            return;
        }
        preferences.edit().clear().apply();
    }

    /**
     * Returns "" when the services are unavailable or no task is reported; otherwise it returns
     * the top task's app label, or its package name when the label is empty or the package is not
     * found, URL-encoded (e.g. "My App" becomes "My+App").
     */
    public static String getTopAppName(Context context) {
        String name = "";
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = context.getPackageManager();

        if (null != manager && null != pm) {
            // Only the most recent task is requested, so tasks.get(0) is the one in front.
            List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
            if (null != tasks && tasks.size() > 0) {
                String top = tasks.get(0).topActivity.getPackageName();

                try {
                    name = pm.getApplicationInfo(top, 0).loadLabel(pm).toString();
                    if (TextUtils.isEmpty(name)) {
                        name = top;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    LogUtil2.log(e);
                    name = top;
                }
                LogUtil2.log("app name = " + name);
            }
        }
        if (!TextUtils.isEmpty(name)) {
            try {
                name = URLEncoder.encode(name, "utf-8");
            } catch (Exception e) {
                LogUtil2.log(e);
            }
        }
        return name;
    }

    /**
     * query is appended URL-encoded, and a null query becomes the text "null".
     * module and id are left out entirely when empty.
     */
    public static String getPushArrivedUrl(String query, String module, String id) {
        // Shape: "...push.htm?version=V&code_version=C&phone_type=M&userid=U&q=Q&state=arrived",
        // then optional module and pushid; unlike the function-count URLs, no channel is included.
        StringBuilder builder = new StringBuilder(PUSH_ARRIVED_COUNT_URL);
        builder.append(HTTP_TAG_VERSION_NAME).append(AppContextHolder.getVersionName());
        builder.append(HTTP_TAG_VERSION_CODE).append(DeviceUtils.getAppVersionCode());
        builder.append(HTTP_TAG_PHONE_TYPE).append(DeviceUtils.getBuildModel());
        builder.append(HTTP_TAG_USER_ID).append(DeviceUtils.getVerifyId(AppContextHolder.getContext()));
        builder.append(HTTP_TAG_QUERY);
        try {
            builder.append(URLEncoder.encode(String.valueOf(query), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch exists only to handle the
            // checked exception.
            builder.append(query);
        }
        builder.append(HTTP_TAG_STATE).append("arrived");
        if(!TextUtils.isEmpty(module)) {
            builder.append(HTTP_TAG_MODULE).append(module);
        }
        if(!TextUtils.isEmpty(id)) {
            builder.append(HTTP_TAG_PUSHID).append(id);
        }
        return builder.toString();
    }

    /**
     * Ends with "&action=" so sendFunctionCount can append its joined counter list directly.
     */
    public static String getFunctionCountBaseUrl() {
        return FUNCTION_COUNT_URL +
                HTTP_TAG_VERSION_NAME + AppContextHolder.getVersionName() +
                HTTP_TAG_VERSION_CODE + DeviceUtils.getAppVersionCode() +
                HTTP_TAG_PHONE_TYPE + DeviceUtils.getBuildModel() +
                HTTP_TAG_USER_ID + DeviceUtils.getVerifyId(AppContextHolder.getContext()) +
                HTTP_TAG_CHANNEL + AppContextHolder.getChannel() +
                HTTP_TAG_ACTION;
    }

    /**
     * Has no host and no '?' because it is never requested directly; it is the payload that
     * sendUrlConsumeCount encodes into msg.
     */
    public static String getUrlConsumeCountBaseUrl() {
        return HTTP_TAG_VERSION_NAME + AppContextHolder.getVersionName() +
                HTTP_TAG_VERSION_CODE + DeviceUtils.getAppVersionCode() +
                HTTP_TAG_PHONE_TYPE + DeviceUtils.getBuildModel() +
                HTTP_TAG_USER_ID + DeviceUtils.getVerifyId(AppContextHolder.getContext()) +
                HTTP_TAG_CHANNEL + AppContextHolder.getChannel();
    }

    /**
     * Gives "&cardid=ID&area-b=B&area-p=P"; the values are inserted exactly as given.
     */
    public static String getCardClickParam(String cardId, String b, String p) {
        return "&cardid=" + cardId + CARD_B + b + CARD_P + p;
    }

    /**
     * Same device parameters as getFunctionCountBaseUrl, but it ends with "&labelname=" for
     * sendLabelNameFun to complete.
     */
    public static String getFunctionCountLabelUrl() {
        StringBuilder builder = new StringBuilder(FUNCTION_COUNT_URL);
        builder.append(HTTP_TAG_VERSION_NAME).append(AppContextHolder.getVersionName());
        builder.append(HTTP_TAG_VERSION_CODE).append(DeviceUtils.getAppVersionCode());
        builder.append(HTTP_TAG_PHONE_TYPE).append(DeviceUtils.getBuildModel());
        builder.append(HTTP_TAG_USER_ID).append(DeviceUtils.getVerifyId(AppContextHolder.getContext()));
        builder.append(HTTP_TAG_CHANNEL).append(AppContextHolder.getChannel());
        builder.append(HTTP_TAG_LABELNAME);
        return builder.toString();
    }

    public static void sendLabelNameFun(String labelName) {
        String url = null;
        try {
            // Only the label is URL-encoded; the response and any error are ignored.
            url = getFunctionCountLabelUrl() + URLEncoder.encode(labelName, "utf-8");
            StringRequest request = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }
            );
            HttpManager.getInstance().addToRequestQueue(request);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same prefix as the label URL, ending with "&usingtime=" so sendUsingTimeFun can append the
     * encoded value.
     */
    public static String getFunctionCountUsingTimeUrl() {
        StringBuilder builder = new StringBuilder(FUNCTION_COUNT_URL);
        builder.append(HTTP_TAG_VERSION_NAME).append(AppContextHolder.getVersionName());
        builder.append(HTTP_TAG_VERSION_CODE).append(DeviceUtils.getAppVersionCode());
        builder.append(HTTP_TAG_PHONE_TYPE).append(DeviceUtils.getBuildModel());
        builder.append(HTTP_TAG_USER_ID).append(DeviceUtils.getVerifyId(AppContextHolder.getContext()));
        builder.append(HTTP_TAG_CHANNEL).append(AppContextHolder.getChannel());
        builder.append(HTTP_TAG_USING_TIME);
        return builder.toString();
    }

    public static void sendUsingTimeFun(String labelName) {
        LogUtil2.logTag("usage",labelName);
        String url = null;
        try {
            // The value is URL-encoded before it is appended; success is logged under the "usage"
            // tag and errors are ignored.
            url = getFunctionCountUsingTimeUrl() + URLEncoder.encode(labelName, "utf-8");
            LogUtil2.logTag("usage",url);
            StringRequest request = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            LogUtil2.logTag("usage","传递ok");
                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }
            );
            HttpManager.getInstance().addToRequestQueue(request);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each constant's string is the preference key its counter is stored under and the name sent
     * in the action list, so renaming a string starts a new counter and leaves the old key to be
     * uploaded until the next clear.
     */
    public static enum FunctionCount {
        ClickDrawer("click_drawer"),
        ClickIndexSearchBox("index_search_box"),
        ClickHome("click_home"),

        ClickRefrsh("click_refresh_detail"),
        ClickResultSearchBox("result_search_box"),
        ClickDeleteQuery("click_delete_query"),

        ClickDrawerFavorite("click_drawer_favorite"),
        ClickDrawerHistory("click_drawer_history"),
        ClickDrawerDownload("click_drawer_download"),
        ClickDrawerSet("click_drawer_set"),

        ClickDetailClose("click_close"),
        ClickDetailFavorite("click_favorite"),
        ClickDetailShare("click_share"),
        ClickDetailRefresh("click_refresh_result"),


        ClickSetClean("click_set_clean"),
        ClickSetPrivacy("click_set_privacy"),
        ClickSetWifiUpdate("set_wifi_update"),
        ClickSetUpdate("click_set_update"),

        ClickDrawerNovel("click_drawer_novel"),
        ClickDrawerSkin("click_drawer_skin"),
        ClickDrawerSkinChange("click_drawer_skin_change"),
        ClickDrawerSkinOn("click_drawer_skin_on"),

        ClickDetailPageClose("detailpage_close"),
        ClickDetailPageMore("detailpage_more"),
        ClickDetailPageShare("detailpage_share"),
        ClickDetailPageFavorite("detailpage_favorite"),
        ClickDetailPageRefresh("detailpage_refresh"),
        ClickDetailPageEnter("detailpage_enter"),

        ClickHomePageEnter("homepage_enter"),
        ClickHomePageNolabelEnter("homepage_nolabel_enter"),
        ClickHomePageNolabelAdd("homepage_nolabel_add"),
        ClickHomePageAdd("homepage_add"),
        ClickHomePageTop("homepage_top"),


        ClickColdPageSkip("coldpage_skip"),
        ClickColdPageEnter("coldpage_enter"),
        ClickColdPageIn("coldpage_in"),


        ;

        private FunctionCount(String tag) {
            this.mAction = tag;
        }

        public String getAction() {
            return this.mAction;
        }

        /**
         * Set once by the constructor and never changed.
         */
        private String mAction;
    }
}
