/*
 * Checks whether the DNS answer for the search host is hijacked, records the first tampered page,
 * and supplies the address pages should load from. The constructor registers the instance with the
 * connectivity monitor and the event bus; a network change to a type other than -1 calls reset,
 * which clears the flags and posts a DnsCheckEvent that reaches onEventAsync. That method resolves
 * the host and either reuses ipCache or asks the server, whose hijack verdict sets dnsHijacked and
 * resolvedIp and fills blockedHosts. getTargetUrl, getUrlPattern, restoreUrl and rewriteUrl then
 * read that state, and isProtected combines guardEnabled, pageTampered and suspended.
 */
package com.qihoo.haosou._public.antifraud;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.qihoo.haosou._public.events.dns.DnsCheckEvent;
import com.qihoo.haosou._public.events.dns.ResolvedIpEvent;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou._public.network.ConnectivityListener;
import com.qihoo.haosou._public.network.ConnectivityMonitor;
import com.qihoo.haosou._public.http.HttpManager;
import com.qihoo.haosou.msearchpublic.endpoint.SearchConfig;
import com.qihoo.haosou.msearchpublic.util.DeviceUtils;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.haosou.msearchpublic.util.NetworkUtil2;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DNS劫持与页面篡改检测
 */
public class AntiFraudDetector implements ConnectivityListener {

    private static AntiFraudDetector instance;
    private volatile boolean enabled = true;
    private volatile boolean guardEnabled = true;

    private volatile boolean pageTampered = false;
    private volatile boolean suspended = false;
    /** 篡改页面url */
    private String tamperedUrl = null;

    private final Context context;
    private volatile boolean dnsHijacked = false;
    private final ConcurrentHashMap<String, Object> blockedHosts;
    /** key = hostIp（取自域名）, value = 服务端返回的ip */
    private final ConcurrentHashMap<String, String> ipCache;
    private volatile String hostIp;
    /**
     * Starts empty, so getTargetUrl keeps returning SearchConfig.baseUrl until a hijack verdict
     * supplies an IP.
     */
    private volatile String resolvedIp = "";

    // 仅用作blockedHosts的占位值
    private final Object placeholder = new Object();

    /**
     * These two flags are plain fields, read and written without the lock by the warning methods;
     * reset clears both.
     */
    private boolean hijackWarningShown = false;
    private boolean pageWarningShown = false;

    /**
     * DNS劫持自检，结果记入ipCache
     */
    public synchronized void onEventAsync(DnsCheckEvent event) {
        // 每次正确性检测前需要重置状态
        dnsHijacked = false;

        // A null url, as posted by reset, checks the default search host; otherwise the url's host
        // is used, and a malformed url ends the check with dnsHijacked left false.
        String host;
        if (event.url == null) {
            host = "m.search.example";
        } else {
            URL url;
            try {
                url = new URL(event.url);
                host = url.getHost();
            } catch (MalformedURLException e) {
                return;
            }
        }

        // getByName blocks on a DNS lookup and yields one address, so this method must run off the
        // main thread; the instance lock stays held meanwhile, so reset, reportTamperedPage,
        // setEnabled and enableGuard wait for it.
        InetAddress addr;
        try {
            addr = InetAddress.getByName(host);
            LogUtil2.d("AntiFraud", addr.getHostAddress());
        } catch (UnknownHostException e) {
            LogUtil2.e("AntiFraud", e.toString());
            return;
        }

        hostIp = addr.getHostAddress();
        LogUtil2.d("AntiFraud", "host Ip: " + hostIp);

        // 若该ip已经查询过, 直接从ipCache提取结果
        if (ipCache.containsKey(hostIp)) {
            // DNS劫持
            dnsHijacked = true;
            // Only hijack verdicts are ever put into ipCache, so a hit restores the earlier
            // resolved IP without a server call.
            resolvedIp = ipCache.get(hostIp);
            LogUtil2.d("AntiFraud", "buffered ip: " + resolvedIp);
            return;
        }

        // 若本地无法识别安全性则请求server端知道ip是否安全
        String apiUrl = String.format("https://safe.antifraud.example/info.php?addr=%s&userid=%s", hostIp,
                DeviceUtils.getVerifyId(context));
        JsonObjectRequest detectRequest = new JsonObjectRequest(apiUrl, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        parseDetectResponse(response);
                    }

                    public void parseDetectResponse(JSONObject jo) {
                        try {
                            int errno = jo.getInt("errno");
                            // Only errno 1 counts as valid; any other value is taken as hijacked.
                            // dnsHijacked is set before ip is read, so a reply lacking ip lands in
                            // the catch with the flag already true and resolvedIp unchanged.
                            if (errno == 1) {
                                // 不存在DNS劫持现象
                                dnsHijacked = false;
                                LogUtil2.d("AntiFraud", "valid ip");
                            } else {
                                // DNS劫持
                                dnsHijacked = true;
                                resolvedIp = jo.getString("ip");
                                LogUtil2.d("AntiFraud", "returned ip: " + resolvedIp);

                                // rewriteUrl matches URL hosts against this map. The value is only a
                                // placeholder, because ConcurrentHashMap rejects null values.
                                blockedHosts.putIfAbsent(resolvedIp, placeholder);
                                // putIfAbsent keeps the first verdict per host IP; a later,
                                // different answer still updates resolvedIp but not the cache.
                                ipCache.putIfAbsent(hostIp, resolvedIp);

                                QEventBus.getEventBus().post(new ResolvedIpEvent(resolvedIp));
                            }
                        } catch (JSONException e) {
                            LogUtil2.e("AntiFraud", "Detect IP: format error in json");
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // 网络可用但请求失败时暂停检测
                        if (NetworkUtil2.isNetworkAvailable(context)) {
                            suspended = true;
                        }

                        LogUtil2.e("AntiFraud", "Detect IP: " + error.toString());
                    }
                });
        // Two-second initial timeout, with Volley's default retry count and backoff multiplier.
        detectRequest.setRetryPolicy(new DefaultRetryPolicy(2 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Response caching is off, so each check reaches the server.
        detectRequest.setShouldCache(false);
        HttpManager.getInstance().addToRequestQueue(detectRequest);
    }

    /**
     * 检测网络状态
     * 网络类型已知时reset
     */
    @Override
    public void onNetworkChanged(int connectionType) {
        if (connectionType != -1) {
            reset();
        }
    }

    /**
     * 重置参数，清除标记
     */
    public synchronized void reset() {
        // reset leaves pageTampered, tamperedUrl, resolvedIp, ipCache and blockedHosts untouched,
        // so a host IP already cached is judged hijacked again on the next check without asking
        // the server.
        pageWarningShown = false;
        suspended = false;
        dnsHijacked = false;
        hijackWarningShown = false;

        if (context != null) {
            QEventBus.getEventBus().post(new DnsCheckEvent(null));
        }
    }

    /**
     * 记录首个被篡改的页面
     * @param view
     * @param url
     */
    public synchronized void reportTamperedPage(WebView view, String url) {
        // pageTampered is set nowhere else in this class, so only the first reported URL is kept
        // and later reports are ignored for the instance's lifetime.
        if (!pageTampered) {
            pageTampered = true;
            tamperedUrl = url;

            if (view != null) {
                LogUtil2.d("AntiFraud", "Page not verified: " + view.getOriginalUrl());
                if (LogUtil2.isDebug()) {
                    if (view != null)
                        Toast.makeText(view.getContext(), "页面被篡改了", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * getEnabled and isEnabled return the same flag.
     */
    public boolean getEnabled() {
        return enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** The search address pages are loaded from (see getTargetUrl). */
    public String getBaseUrl() {
        return getTargetUrl();
    }

    /** getBaseUrl() as a regular expression. */
    public String getUrlPattern() {
        // Only dots are escaped: a base ending in host a.b becomes a\.b, and any other regex
        // metacharacters pass through as is.
        return getTargetUrl().replace(".", "\\.");
    }

    /** The address a page loaded through getBaseUrl() has under the portal host it was asked for. */
    public String restoreUrl(String url) {
        String base = getBaseUrl();
        // A null url, or one not starting with the base, is returned unchanged; otherwise the base
        // is swapped for the portal host, so base plus /s?q=x becomes the portal host plus /s?q=x.
        if (url != null && url.startsWith(base)) {
            return "http://m.search-portal.example" + url.substring(base.length());
        }
        return url;
    }

    /** Debug mode: turns the page check on from the page side, through the page bridge. */
    public void injectTestScripts(WebView view) {
        if (view != null) {
            // The script does nothing when the page defines no window._AF_.
            view.loadUrl("javascript:if(window._AF_){_AF_.hsci();}");
        }
    }

    public void suspend() {
        suspended = true;
    }

    public synchronized void enableGuard() {
        if (!guardEnabled) {
            guardEnabled = true;
        }
    }

    /**
     * 是否为搜索结果页地址
     * 
     * @param url
     * @return
     */
    public static boolean isSearchUrl(String url) {
        // Both checks are plain prefix tests on the http scheme, and a null url throws
        // NullPointerException; isJumpUrl behaves the same way.
        return url.startsWith("http://m.search.example/s?q=") || url.startsWith("http://m.find.example/s?q=");
    }

    public static boolean isJumpUrl(String url) {
        return url.startsWith("http://m.search.example/jump?") || url.startsWith("http://m.find.example/jump?");
    }

    /**
     * @return 检测是否处于生效状态
     */
    public boolean isProtected() {
        // With guardEnabled true and suspended false this is true; suspended alone makes it false,
        // whatever the other two flags hold.
        return (guardEnabled || pageTampered) && !suspended;
    }

    public boolean isDnsHijacked() {
        return dnsHijacked;
    }

    public void showHijackWarning(View view) {
        if (!hijackWarningShown) {
            // The flag is set only once a toast is shown, so calls with a null view or before a
            // hijack verdict don't use up the single warning allowed per reset.
            if (view != null && dnsHijacked) {
                Toast.makeText(view.getContext(), "好搜探索域名被DNS劫持了", Toast.LENGTH_SHORT).show();
                hijackWarningShown = true;
            }
        }
    }

    public void showPageWarning(View view) {
        if (!pageWarningShown) {
            if (view != null && guardEnabled) {
                pageWarningShown = true;
            }
        }
    }

    public String getTargetUrl() {
        if (dnsHijacked && resolvedIp != null && !resolvedIp.equals("")) {
            return "http://" + resolvedIp;
        } else {
            return isProtected() ? SearchConfig.baseUrl : SearchConfig.baseUrl;
        }
    }

    public String rewriteUrl(String url) {
        URL u = null;
        try {
            u = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return url;
        }

        String host = u.getHost();
        // The host must match a blockedHosts key exactly; getFile keeps path and query but drops
        // the port and any #fragment, so host h with /s?q=x becomes SearchConfig.baseUrl plus
        // /s?q=x.
        if (blockedHosts.containsKey(host)) {
            url = SearchConfig.baseUrl + u.getFile();
        }

        return url;
    }

    public AntiFraudDetector(Context context) {
        // Holding the application context keeps the long-lived instance from referencing the
        // caller's activity; the maps are created before registration because a network callback
        // can lead to onEventAsync, which reads them.
        this.context = context.getApplicationContext();
        blockedHosts = new ConcurrentHashMap<String, Object>();
        ipCache = new ConcurrentHashMap<String, String>();
        ConnectivityMonitor.getInstance(this.context).addListener(this);
        QEventBus.getEventBus().register(this);
    }

    /**
     * Lazy singleton guarded by the class lock; the context is used only on the first call, and
     * the public constructor can still create separate instances.
     */
    public synchronized static AntiFraudDetector getInstance(Context context){
        if(instance == null){
            instance = new AntiFraudDetector(context);
        }
        return instance;
    }
}
