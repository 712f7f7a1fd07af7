/*
 * A WebView that wraps most loading, navigation, history and getter calls so a list of feature
 * objects is notified before and after them, looked up by method-name strings through FeatureBase.
 * On loads from loadUrl, interceptors may rewrite the URL and headers, and they may also replace
 * returned URLs and titles. The internal client callbacks track the current URL, whether a reload
 * is allowed, the favicon and the page title; the getters and reload fall back on these.
 * JavaScript interfaces use the native API from JELLY_BEAN_MR1 on and JsInterfaceManager below it.
 */
package com.qihoo.gaia.browser.foundation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qihoo.gaia.R;
import com.qihoo.gaia.browser.extension.Extension_WebViewInterceptor;
import com.qihoo.gaia.browser.feature.FeatureBase;
import com.qihoo.gaia.browser.feature.Feature_JsInject.JsInjectManager;
import com.qihoo.gaia.browser.feature.Feature_JsInterface.JsInterfaceManager;
import com.qihoo.gaia.config.AppSettings;
import com.qihoo.gaia._eventdefs.ViewEvents;
import com.qihoo.haosou._public.antifraud.AntiFraudDetector;
import com.qihoo.haosou._public.e.EventModels.WeatherToggleEvent;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.core.dialog.CustomDialog;
import com.qihoo.haosou.msearchpublic.util.DeviceUtils;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 增强的WebView，兼容Android 4.2 以前native js interface不能使用的问题
 *
 */
public class WebViewEx extends WebView {

    /**
     * Installed as the real clients in setup; the overridden setWebChromeClient and
     * setWebViewClient only hand the caller's client to these proxies.
     */
    private ChromeClientProxy chromeClient = new ChromeClientProxy();
    private WebViewClientProxy webViewClient = new WebViewClientProxy();

    /**
     * Features notified by every raise call. The list stays null until setFeatureList is called.
     */
    private List<FeatureBase> featureList;
    /**
     * Set by clearHistory. While set, canGoBack returns false; the next network page to finish
     * clears history once more and resets it.
     */
    boolean clearHistoryPending = false;
    /**
     * Becomes false when loadUrlInternal starts a network load and true again once
     * doUpdateVisitedHistory or onPageFinished reports it. While false, reload() loads currentUrl
     * anew instead of calling super.reload().
     */
    private boolean reloadable = true;
    /**
     * Fallback for getUrl when the WebView reports null or about:blank.
     */
    private String currentUrl;
    private String referer = "";
    private Bitmap favicon;
    private String pageTitle = "";

    /**
     * Static, so the first view's original user agent is captured once and the added text never
     * stacks onto an already changed string.
     */
    private static String originalUserAgent;
    /**
     * Alternates between "" and " " on each updateUserAgent call.
     */
    private String userAgentSuffix = "";

    public void setFeatureList(List<FeatureBase> list){
        featureList = list;
    }

    public WebViewEx(Context context) {
        super(context);
        setup(context);
    }

    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public WebViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    /**
     * Settings and the user agent are set before the proxies are installed, and the proxies before
     * their internal delegates. super setters are used because this class's own setters only swap
     * the proxies' targets.
     */
    private void setup(Context context) {
        configureSettings();
        updateUserAgent();

        removeLegacyJavascriptInterfaces();

        super.setWebViewClient(webViewClient);
        super.setWebChromeClient(chromeClient);

        webViewClient.setDelegate(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The SSL decision is left to SslErrorDialog, which receives the handler.
                new SslErrorDialog(view, handler, error).showWarningDialog();
            }

            /**
             * 通知客户端已更新其历史记录
             */
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean history) {
                // A committed history entry means the current URL is settled, so a plain reload is
                // allowed again.
                currentUrl = url;
                reloadable = true;
            }

            /**
             * 保证currentUrl和reloadable变量更新。
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                // Only network URLs update the state, so about:blank or data loads do not
                // overwrite currentUrl. A clear requested by clearHistory is repeated here, so
                // entries committed after the first clear are removed as well.
                if (URLUtil.isNetworkUrl(url)) {
                    currentUrl = url;
                    reloadable = true;

                    if (clearHistoryPending) {
                        WebViewEx.super.clearHistory();
                        clearHistoryPending = false;
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (URLUtil.isNetworkUrl(url)) {
                    // 页面开始加载，先置空favicon
                    WebViewEx.this.favicon = null;
                }
                // Pages starting with the map URL or with the anti-fraud target URL post a
                // WeatherToggleEvent.
                if(url.startsWith("http://m.map.haosou.com") || url.startsWith(AntiFraudDetector.getInstance(view.getContext()).getTargetUrl())){
                    QEventBus.getEventBus().post(new WeatherToggleEvent(true,false));
                }
            }
        });

        chromeClient.setClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // 标签加载成功后，缓存其标题，作为WebViewEx.getTitle()的兜底
                if (!TextUtils.isEmpty(title)) {
                    pageTitle = title;
                }

                super.onReceivedTitle(view, title);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {
                // Both the button and plain dismissal confirm the result, so a back press or an
                // outside tap still releases the script waiting on alert().
                new CustomDialog.Builder(view.getContext()).setTitle(R.string.alert).setMessage(message)
                        .setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        }).setOnDismissListener(new DialogInterface.OnDismissListener(){

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        result.confirm();
                    }
                })
                        .show();
                return true;
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                favicon = icon;
                super.onReceivedIcon(view, icon);
            }

            // The positive button makes confirm() return true in the page, and the negative button
            // or closing the dialog without a button makes it return false.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // A one-element array lets the listeners set a flag, so dismissal cancels only
                // when no button was pressed.
                final boolean[] answered = new boolean[1];
                new CustomDialog.Builder(view.getContext()).setTitle(R.string.alert).setMessage(message)
                        .setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                answered[0] = true;
                                result.confirm();
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answered[0] = true;
                        result.cancel();
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener(){

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!answered[0]) {
                            result.cancel();
                        }
                    }
                })
                        .show();
                return true;
            }
        });

        // Favicons are kept in the app-private "icons" directory. The icon database is only used
        // by the WebView before KITKAT; later WebViews ignore it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            WebIconDatabase.getInstance().open(context.getDir("icons", Context.MODE_PRIVATE).getPath());
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureSettings() {
        WebSettings settings = getSettings();

        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setUseWideViewPort(true);
        // Pages that declare no charset are decoded as GBK.
        settings.setDefaultTextEncodingName("gbk");
        // 允许使用DOM存储（即Web Storage）
        settings.setDomStorageEnabled(true);
        // 以概览模式加载页面
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // 不让WebView默认获取焦点
        settings.setNeedInitialFocus(false);

        settings.setDatabaseEnabled(true);
        // The database and geolocation data share AppSettings.dbDir.
        settings.setDatabasePath(AppSettings.dbDir);
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath(AppSettings.dbDir);

        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(AppSettings.cacheDir);

        // Plugin state is set only on versions before JELLY_BEAN_MR2.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        }

        // 隐藏缩放控件
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The version check is there because setDisplayZoomControls exists only from HONEYCOMB
            // on.
            settings.setDisplayZoomControls(false);
        }

        setScrollbarFadingEnabled(true);
        setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        setMapTrackballToArrowKeys(false);
    }

    /**
     * Called from setup and from every reload that uses super.reload(). Trace: the first call sets
     * the suffix to " ", so the UA ends in ") "; the next call sets it to "", so the UA ends in
     * ")".
     */
    private void updateUserAgent() {
        WebSettings settings = getSettings();

        if (TextUtils.isEmpty(originalUserAgent)) {
            originalUserAgent = settings.getUserAgentString();
        }

        // 每次切换后缀，使UA发生变化
        if (TextUtils.isEmpty(userAgentSuffix)) {
            userAgentSuffix = " ";
        } else {
            userAgentSuffix = "";
        }

        settings.setUserAgentString(originalUserAgent + " PICASSO@360 gaia_app gaia_app (" + DeviceUtils.getAppVersionName() + ")" + userAgentSuffix);
    }

    @SuppressLint({ "JavascriptInterface", "AddJavascriptInterface" })
    @Override
    public void addJavascriptInterface(Object object, String name) {
        // Exceptions and errors are both swallowed, so a failed registration leaves no trace.
        try {
            if (supportsNativeJsInterface()) {
                super.addJavascriptInterface(object, name);
            } else {
                JsInterfaceManager.getInstance().addJavascriptInterface(this, object, name);
            }
        } catch (Exception e) {
        } catch (Error e) {
        }
    }

    @Override
    public void removeJavascriptInterface(String name) {
        if (supportsNativeJsInterface()) {
            super.removeJavascriptInterface(name);
        } else {
            JsInterfaceManager.getInstance().removeJavascriptInterface(this, name);
        }
    }

    /**
     * Removes three built-in interface names: through the public API from HONEYCOMB on, and by
     * reflection before it. The super calls skip this class's override, so JsInterfaceManager is
     * not involved.
     */
    protected void removeLegacyJavascriptInterfaces() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            super.removeJavascriptInterface("searchBoxJavaBridge_");
        } else {
            try {
                callHiddenWebViewMethod("removeJavascriptInterface", "searchBoxJavaBridge_");
            } catch (Exception ex) {
            }
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            super.removeJavascriptInterface("accessibility");
        } else {
            try {
                callHiddenWebViewMethod("removeJavascriptInterface", "accessibility");
            } catch (Exception ex) {
            }
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            super.removeJavascriptInterface("accessibilityTraversal");
        } else {
            try {
                callHiddenWebViewMethod("removeJavascriptInterface", "accessibilityTraversal");
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Looks up a declared String-argument method on WebView and makes it accessible before
     * invoking it. Reflection failures are printed and not rethrown.
     */
    private void callHiddenWebViewMethod(String name, String key)
    {
        try {
            Method method;
            method = WebView.class.getDeclaredMethod(name, new Class[] { String.class });
            method.setAccessible(true);
            method.invoke(this, new Object[] {key});
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    private boolean supportsNativeJsInterface() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        chromeClient.setClient(client);
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        webViewClient.setDelegate(client);
    }

    /**
     * Passes a new empty map, so interceptors and features get a headers map even when the caller
     * gave none.
     */
    @Override
    public void loadUrl(String url) {
        loadUrl(url, new HashMap<String, String>());
    }

    @Override
    public void loadUrl(String url, Map<String, String> headers) {
        loadUrlInternal(url, headers, true);
    }

    /**
     * Every public loadUrl call arrives here with fromUser true; only direct callers can skip the
     * interceptors. Order: empty check, file handling, interception, preAction, state update, the
     * real load, postAction.
     */
    public void loadUrlInternal(String url, Map<String, String> headers, boolean fromUser) {
        if (TextUtils.isEmpty(url))
            return;

        if (URLUtil.isFileUrl(url)) {
            // JavaScript stays disabled on this view for all later loads, since nothing here turns
            // it back on.
            getSettings().setJavaScriptEnabled(false);
        }

        if (URLUtil.isJavaScriptUrl(url)) {
            // Only an assertion: a javascript: URL is still loaded below.
            LogUtil2.assertTrue(false);
        }

        if (fromUser) {
            // Intercept LoadUrl event by extensions
            Extension_WebViewInterceptor.LoadRequest request = new Extension_WebViewInterceptor.LoadRequest(url, headers);
            // The request's URL and headers replace the originals only when an interceptor returns
            // true. For example, the user info patcher appends its parameters and returns true.
            boolean res = FeatureBase.raiseWebViewInterceptorExtensionWithBooleanResult(featureList, "intercept_LoadUrl", request);
            if (res) {
                url = request.url;
                headers = request.headers;
            }
        }

        FeatureBase.raiseWebViewActionExtension(featureList, "preAction_LoadUrl", url, headers);

        if (url != null && URLUtil.isNetworkUrl(url)) {
            // The load is not committed yet, so until a callback confirms it, reload() loads
            // currentUrl again instead of reloading the page shown before.
            reloadable = false;
            currentUrl = url;
        }
        super.loadUrl(url, headers);
        FeatureBase.raiseWebViewActionExtension(featureList, "postAction_LoadUrl", url, headers);
    }

    /**
     * Loads only javascript: URLs, straight through super.loadUrl, so no interceptor or feature
     * hook runs. Any Throwable is printed and not rethrown.
     */
    public void loadJavaScriptUrl(String url, ValueCallback<String> callback) {
        if (TextUtils.isEmpty(url))
            return;

        if (!URLUtil.isJavaScriptUrl(url)) {
            LogUtil2.assertTrue(false, "load non-javascript url with loadJavaScriptUrl");
            return;
        }

        try {
            super.loadUrl(url, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs a script in the page for JsInjectManager and its injectors; the key, which only the
     * manager can make, shows the call comes from them.
     */
    public void injectJavascript(String script, JsInjectManager.ManagerKey key) {
        if (key == null || TextUtils.isEmpty(script)) {
            LogUtil2.assertTrue(false);
            return;
        }
        // Adds the scheme when it is missing: "f()" becomes "javascript:f()", while
        // "javascript:f()" is passed unchanged.
        loadJavaScriptUrl(URLUtil.isJavaScriptUrl(script) ? script : "javascript:" + script, null);
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        // Like the other wrappers below, features are notified with the same arguments before and
        // after the WebView call.
        FeatureBase.raiseWebViewActionExtension(featureList, "preAction_LoadData", data, mimeType, encoding);
        super.loadData(data, mimeType, encoding);
        FeatureBase.raiseWebViewActionExtension(featureList, "postAction_LoadData", data, mimeType, encoding);
    }

    @Override
    public void stopLoading() {
        FeatureBase.raiseWebViewActionExtension(featureList, "preAction_stopLoading");
        super.stopLoading();
        FeatureBase.raiseWebViewActionExtension(featureList, "postAction_stopLoading");
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType,
                                    String encoding, String historyUrl) {
        FeatureBase.raiseWebViewActionExtension(featureList, "preAction_loadDataWithBaseURL", baseUrl, data, mimeType, encoding, historyUrl);
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        FeatureBase.raiseWebViewActionExtension(featureList, "postAction_loadDataWithBaseURL", baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public void reload() {
        FeatureBase.raiseWebViewActionExtension(featureList, "preAction_reload");
        // When a load has not committed, this reload goes through loadUrl, so interceptors and the
        // LoadUrl hooks also run, nested inside the reload hooks.
        if (reloadable) {
            updateUserAgent();
            super.reload();
        } else {
            loadUrl(currentUrl);
        }
        FeatureBase.raiseWebViewActionExtension(featureList, "postAction_reload");
    }

    @Override
    public void goBack() {
        // The hooks fire only when canGoBack is true, and that value can come from a feature
        // rather than from the WebView's own history.
        if (canGoBack()) {
            FeatureBase.raiseWebViewActionExtension(featureList, "preAction_goBack");
            super.goBack();
            FeatureBase.raiseWebViewActionExtension(featureList, "postAction_goBack");
        }
    }

    @Override
    public void goForward() {
        if (canGoForward()) {
            FeatureBase.raiseWebViewActionExtension(featureList, "preAction_goForward");
            super.goForward();
            FeatureBase.raiseWebViewActionExtension(featureList, "postAction_goForward");
        }
    }

    @Override
    public boolean canGoBack() {
        // A pending clear hides back navigation. Otherwise any feature answering true allows it
        // even with empty WebView history; failing that, the WebView decides.
        if (clearHistoryPending)
            return false;

        if (FeatureBase.raiseWebViewActionExtensionWithBooleanResult(featureList, "action_canGoBack")) {
            return true;
        }

        return super.canGoBack();
    }

    @Override
    public boolean canGoForward() {
        if (FeatureBase.raiseWebViewActionExtensionWithBooleanResult(featureList, "action_canGoForward")) {
            return true;
        }

        return super.canGoForward();
    }

    @Override
    public void clearHistory() {
        FeatureBase.raiseWebViewActionExtension(featureList, "preAction_clearHistory");
        // The flag is set before the real clear, so the next network page to finish repeats the
        // clear.
        clearHistoryPending = true;
        super.clearHistory();
        FeatureBase.raiseWebViewActionExtension(featureList, "postAction_clearHistory");
    }

    /**
     * The URL and referer are reset first, so getUrl falls back to "" while about:blank is shown.
     * The blank page is loaded through super, skipping interceptors and load hooks. clearHistory
     * here is the override, so its own hooks and pending flag come into play.
     */
    public void clearContent() {
        FeatureBase.raiseWebViewActionExtension(featureList, "preAction_clearContent");
        currentUrl = "";
        referer = "";

        destroyDrawingCache();
        removeAllViews();
        super.loadUrl("about:blank");
        clearView();
        clearHistory();
        stopLoading();
        clearFormData();
        FeatureBase.raiseWebViewActionExtension(featureList, "postAction_clearContent");
    }

    @Override
    public void clearCache(boolean includeDiskFiles) {
        FeatureBase.raiseWebViewActionExtension(featureList, "preAction_clearCache", includeDiskFiles);
        super.clearCache(includeDiskFiles);
        FeatureBase.raiseWebViewActionExtension(featureList, "postAction_clearCache", includeDiskFiles);
    }

    @Override
    public String getUrl() {
        return getUrlWithIntercept(true);
    }

    public String getUrlWithIntercept(boolean intercept) {
        // 解决对about:blank页面调用getUrl，得到非预期结果的问题
        String url = super.getUrl();
        if (url == null || "about:blank".equals(url)) {
            url = currentUrl;
        }

        // Features answering intercept_GetUrl must return a String, or the cast fails. With no
        // feature answering, the value is returned as it is.
        Object intercepted = intercept ? FeatureBase.raiseWebViewInterceptorExtensionWithObjectResult(featureList, "intercept_GetUrl", url) : null;
        return intercepted != null ? (String) intercepted : url;
    }

    @Override
    public String getOriginalUrl() {
        return getOriginalUrlWithIntercept(true);
    }

    public String getOriginalUrlWithIntercept(boolean intercept) {
        // Unlike getUrl, there is no fallback when the WebView returns null or about:blank.
        String url = super.getOriginalUrl();
        // With no feature answering, the value is returned as it is.
        Object intercepted = intercept ? FeatureBase.raiseWebViewInterceptorExtensionWithObjectResult(featureList, "intercept_GetOriginalUrl", url) : null;
        return intercepted != null ? (String) intercepted : url;
    }

    @Override
    public String getTitle() {
        return getTitleWithIntercept(true);
    }

    public String getTitleWithIntercept(boolean intercept) {
        // 解决无title的页面调用getTitle，得到非预期结果的问题
        String title = super.getTitle();
        if (TextUtils.isEmpty(title)) {
            title = pageTitle;
        }

        // With no feature answering, the value is returned as it is.
        Object intercepted = intercept ? FeatureBase.raiseWebViewInterceptorExtensionWithObjectResult(featureList, "intercept_GetTitle", title) : null;
        return intercepted != null ? (String) intercepted : title;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    @Override
    public void onPause() {
        // Features are told before the WebView pauses. In onResume, too, features are told before
        // the WebView resumes.
        FeatureBase.raiseWebViewBaseUIExtension(featureList, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        FeatureBase.raiseWebViewBaseUIExtension(featureList, "onResume");
        super.onResume();
    }

    @Override
    public Bitmap getFavicon() {
        // Returns the tracked icon, not the WebView's: null from the start of a network page until
        // onReceivedIcon delivers one.
        return favicon;
    }

    /**
     * True from ACTION_DOWN until any ACTION_MOVE. An ACTION_UP while it is still true is a tap
     * with no move and posts a ResumeEvent; every event still reaches super.
     */
    boolean touchDown = false;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                LogUtil2.logWithTag("lxh", "MotionEvent: ACTION_MOVE");
                touchDown = false;
                break;
            case MotionEvent.ACTION_DOWN:
                touchDown = true;
                LogUtil2.logWithTag("lxh", "MotionEvent: ACTION_DOWN");
                break;
            case MotionEvent.ACTION_UP:
                LogUtil2.logWithTag("lxh", "MotionEvent: ACTION_UP");
                if (touchDown) {
                    LogUtil2.logWithTag("lxh", "MotionEvent: post");
                    QEventBus.getEventBus().post(new ViewEvents.ResumeEvent());
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        // A larger y means the content scrolled toward its end: from 100 to 140 the difference is
        // 40, so true is posted. Scrolling back, or a horizontal-only scroll where y stays the
        // same, posts false.
        if(y - oldY > 0){
            QEventBus.getEventBus().post(new ViewEvents.ValueEvent(true));
        }else{
            QEventBus.getEventBus().post(new ViewEvents.ValueEvent(false));
        }
    }
}
