/*
 * Keeps a channel-tab header script injected into search result pages. init registers a JavaScript
 * bridge named gaia_app. It then builds one inject rule for the search domains, plus the
 * anti-fraud detector's URL pattern when that is enabled, runs it on page finish and on progress
 * changes, and adds it to the web view's inject config. On each page start and finish, the
 * web-view client recomputes the rule's script from the URL's search type, and on a load error it
 * swaps in the hide-all script. A static listener turns tab taps reported by the bridge into a new
 * search in the current tab.
 */
package com.qihoo.gaia.browser.feature.Feature_NaviChannel;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebView;

import com.qihoo.gaia._eventdefs.ViewEvents;
import com.qihoo.gaia.browser.extension.Extension_WebViewClient;
import com.qihoo.gaia.browser.feature.FeatureBase;
import com.qihoo.gaia.browser.feature.Feature_ErrorPage.Feature_ErrorPage;
import com.qihoo.gaia.browser.feature.Feature_JsInject.JsInjectConfig;
import com.qihoo.gaia.browser.feature.Feature_JsInject.JsInjectManager;
import com.qihoo.gaia.browser.feature.Feature_JsInject.InjectRule;
import com.qihoo.gaia.browser.multitab.MultitabWebview;
import com.qihoo.gaia.browser.multitab.MultitabWebviewManager;
import com.qihoo.gaia.config.UrlConfig;
import com.qihoo.gaia.view.searchview.SearchType;
import com.qihoo.haosou._public.antifraud.AntiFraudDetector;
import com.qihoo.haosou._public.eventbus.QEventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 向搜索结果页注入频道标签切换脚本
 */
public class Feature_NaviChannel extends FeatureBase {

    /**
     * Shared with the web-view client; it stays null until init builds it, and the client
     * callbacks do nothing while it is null.
     */
    InjectRule injectRule;
    /**
     * Search type of the last started or finished URL. It is null before any page event, which
     * makes getJs return the hide script.
     */
    private SearchType searchType;
    private WebView mWebView;

    /**
     * Built once, when the instance is created, from getChannelJs; later calls do not rebuild it.
     */
    public String hide = String.format("javascript:%s;window.__header_web_tab.hideAllTab();", getChannelJs());


    @Override
    public void init() {
        // If getting the web view or adding the bridge throws, init returns before it installs the
        // client, the rule or super.init.
        try {
            mWebView = getWebView();
            if(mWebView != null) {
                mWebView.addJavascriptInterface(new JsChannelHeader(mWebView), "gaia_app");
            }

        }catch (Throwable e){
            return;
        }
        setExtensionWebViewClient(extension_webViewClient);

        JsInjectConfig injectConfig = JsInjectManager.getInstance().getConfig(mWebView);

        List<String> list = new ArrayList<>();
        // Matches http or https URLs on the listed domains and any of their subdomains.
        list.add("^http(s)?://(\\w+\\.)*(haosou|so|leidian)\\.com/.*");
        AntiFraudDetector detector = AntiFraudDetector.getInstance(mWebView.getContext());
        if(detector.isEnabled()) {
            // The detector's pattern is used as a regex as-is, anchored only at the start.
            list.add("^" + detector.getUrlPattern() + "");
        }
        String[] urls = new String[list.size()];
        list.toArray(urls);

        // The same script text runs on both page finish and progress changes; the page callbacks
        // later replace that text through setScripts.
        injectRule = new InjectRule(urls, new String[]{
                getJs(),
        }, new InjectRule.TimingType[]{
                InjectRule.TimingType.JI_TIMING_ON_PAGE_FINISHED,
                InjectRule.TimingType.JI_TIMING_ON_PROGRESS_CHANGED,

        });
        injectConfig.addRule(injectRule);
        // The rule is added to this web view's config object, and refresh applies the change.
        JsInjectManager.getInstance().refresh(injectConfig);
        super.init();
    }

    public String getChannelJs(){
        return "";
    }


    /**
     * Returns the hide script when no search type is known, an error page is visible, or the type
     * maps to no tab name. Otherwise it returns a script that shows all tabs and selects that tab.
     */
    public String getJs() {

        if (searchType == null) {
            return hide;
        }
        // The dispatch result is unboxed, so the error-page feature must answer with a non-null
        // Boolean.
        if ((Boolean) getWebViewController().dispatchEvent(Feature_ErrorPage.class, "isErrorPageVisible")) {
            return hide;
        }

        String type = "";

        switch (searchType) {
            case WebPage:
                type = "";
                break;
            case Ask:
                type = "";
                break;
            case News:
                type = "";
                break;
            case App:
                type = "";
                break;
            case Image:
                type = "";
                break;
            case Music:
                type = "";
                break;
            case Map:
                type = "";
                break;
            case Movie:
                type = "";
                break;
            case Wallpaper:
                type = "";
                break;
            case Theme:
                type = "";
                break;
            default:
                break;
        }

        if (TextUtils.isEmpty(type)) {
            return hide;
        }

        // Strips a leading javascript: prefix so the header script can follow the single prefix in
        // the combined URL; for example, javascript:foo() becomes foo().
        String headJs = getChannelJs();
        String first = "javascript:";
        if (headJs.startsWith(first)) {
            headJs = headJs.substring(first.length());
        }

        return String.format("javascript:%s;window.__header_web_tab.showAllTab();window.__header_web_tab.setCurTab(\"%s\");",
                headJs, type);
    }


    Extension_WebViewClient extension_webViewClient = new Extension_WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The type is detected before getJs runs so the script matches the new URL. The shared
            // rule is changed in place, and refresh pushes the change.
            searchType = SearchType.detectType(url);

            if (injectRule != null) {
                JsInjectConfig injectConfig = JsInjectManager.getInstance().getConfig(mWebView);
                injectRule.setScripts(new String[]{getJs()});
                JsInjectManager.getInstance().refresh(injectConfig);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            searchType = SearchType.detectType(url);

            if (injectRule != null) {
                JsInjectConfig injectConfig = JsInjectManager.getInstance().getConfig(mWebView);
                injectRule.setScripts(new String[]{getJs()});

                JsInjectManager.getInstance().refresh(injectConfig);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (injectRule != null) {
                JsInjectConfig injectConfig = JsInjectManager.getInstance().getConfig(mWebView);
                // On error the rule is forced to hide, whatever the search type, until the next
                // page start or finish recomputes it.
                injectRule.setScripts(new String[]{hide});
                JsInjectManager.getInstance().refresh(injectConfig);
            }
        }
    };

    /**
     * Registers with the event bus when constructed and unregisters only when finalized; the
     * static field below keeps one instance alive.
     */
    public static class TabSwitchListener {
        public TabSwitchListener() {
            QEventBus.getEventBus().register(this);
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
            QEventBus.getEventBus().unregister(this);
        }

        /**
         * Handles a tab tap from the bridge. It maps the tag to a search type and rebuilds the
         * search URL for the current tab's query with a result-type flag. It then announces the
         * type for suggestions and loads the URL; it does nothing when there is no current tab.
         */
        public void onEventMainThread(ViewEvents.TitleEvent event) {
            if (event != null) {
                MultitabWebview v = MultitabWebviewManager.getInstance().getCurrentTab();
                if (v != null) {
                    SearchType type = SearchType.fromTag(event.text);
                    String flag = "gaia_app_result_type";
                    String url = UrlConfig.buildSearchUrl(v.getQuery(), type, flag);
                    QEventBus.getEventBus().post(new ViewEvents.SuggestionsEvent(type));
                    v.loadUrl(url);
                }
            }
        }
    }

    /**
     * Created when the class is initialized, so one listener serves every instance.
     */
    private static TabSwitchListener eventBusHolder = new TabSwitchListener();
}
