/*
 * Hosts the browser screen: it inflates the layout, wires the home button, the search bar's touch
 * listener and a page-load hook into the shared MultitabWebviewManager, and registers on three
 * event buses. Handlers react to search, share, swipe and navigation events by loading URLs into
 * the current tab or reposting other events. Page URLs carrying both a q and a c query parameter
 * count as search result pages; updateBackState then shows the result bar, otherwise the detail
 * bar. The detail bar is faded in and out by alpha, and its interceptTouches flag is updated once
 * the fade ends.
 */
package com.qihoo.gaia.browser.multitab.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.R;
import com.qihoo.gaia._eventdefs.ApplicationEvents;
import com.qihoo.gaia._eventdefs.ViewEvents;
import com.qihoo.gaia.activity.BrowserActivity;
import com.qihoo.gaia.activity.CollectionAndHistoryAndDownAcitivity;
import com.qihoo.gaia.browser.extension.Extension_WebViewClient;
import com.qihoo.gaia.browser.feature.FeatureBase;
import com.qihoo.gaia.browser.multitab.MultitabWebview;
import com.qihoo.gaia.browser.multitab.MultitabWebviewManager;
import com.qihoo.gaia.browser.multitab.ui.fullscreen.FullscreenVideoHelper;
import com.qihoo.gaia.browser.multitab.ui.searchvideo.SearchVideoController;
import com.qihoo.gaia.config.UrlConfig;
import com.qihoo.gaia.fragment.BaseFragment;
import com.qihoo.gaia.fragment.TabHomePageFragment;
import com.qihoo.gaia.intent.CheckUrlBuilder;
import com.qihoo.gaia.view.searchview.BrowserSearchResultDetailTop;
import com.qihoo.gaia.view.searchview.BrowserSearchViewResult;
import com.qihoo.gaia.view.searchview.SearchParams;
import com.qihoo.gaia.view.searchview.SearchType;
import com.qihoo.gaia.view.searchview.ShareHelper;
import com.qihoo.gaia.view.viewflipper.GetTouchEventViewFlipper;
import com.qihoo.gaia.view.viewflipper.TabFlipperController;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou._public.funccount.UrlCount;
import com.qihoo.haosou.msearchpublic.util.BitmapUtils;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.haosou.msearchpublic.util.ShareUrlUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * 主界面 浏览器 fragment
 *
 */
public class BrowserFragment extends BaseFragment {

    /**
     * Time of the last ACTION_DOWN on the search result bar; reset to 0 on ACTION_UP.
     */
    private long touchDownTime=0;
    /**
     * Set once a touch has moved more than 200 ms after its ACTION_DOWN, so the matching ACTION_UP
     * is not treated as a tap.
     */
    private boolean longPressed;

    public BrowserSearchViewResult getSearchViewResult() {
        return searchViewResult;
    }

    public GetTouchEventViewFlipper getContentViewFlipper() {
        return contentViewFlipper;
    }

    private GetTouchEventViewFlipper contentViewFlipper; // 容纳容器
    private SearchVideoController searchVideoController;
    private FullscreenVideoHelper fullscreenVideoHelper;
    // 搜索结果bar
    private BrowserSearchViewResult searchViewResult;
    private BrowserSearchResultDetailTop searchResultDetailBar;

    private ImageView homeButton;

    private View rootView;
    private ShareHelper shareHelper;
    private ObjectAnimator alphaAnimator;
    private FrameLayout topView;
    /**
     * True from onAnimationStart until the fade ends or is cancelled; animateResultBar starts no
     * new fade while it is set.
     */
    private boolean alphaAnimating=false;

    /**
     * Builds the view and registers everything the handlers below depend on, so this must run
     * before any event or share call. onDestroyView undoes the bus registrations and resets the
     * shared tab manager.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.search_browser_view, container, false);
        searchVideoController = new SearchVideoController(this, rootView);
        searchVideoController.start();
        fullscreenVideoHelper = new FullscreenVideoHelper(this, rootView);
        fullscreenVideoHelper.start();
        topView = (FrameLayout) rootView.findViewById(R.id.top_view);
        contentViewFlipper = (GetTouchEventViewFlipper) rootView.findViewById(R.id.content_viewFliper);
        searchViewResult = (BrowserSearchViewResult) rootView.findViewById(R.id.search_result_bar);
        searchResultDetailBar = (BrowserSearchResultDetailTop) rootView.findViewById(R.id.search_result_detail_bar);
        homeButton = (ImageView) rootView.findViewById(R.id.ic_home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭所有搜索页面
                UrlCount.functionCount(UrlCount.FunctionCount.ClickHome);
                // Every open tab is closed before the home page fragment is requested, so
                // returning to the browser starts with no tabs.
                MultitabWebviewManager.getInstance().closeAllTabs();
                QEventBus.getEventBus().post(new ApplicationEvents.FragmentRequest(TabHomePageFragment.class, false));

            }
        });

        searchViewResult.setScrollViewListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Tells a tap from a drag. Down at t=0 and up at t=150 with no late move posts the
                // current search; down at t=0 and a move at t=250 marks a long press, and that up
                // posts nothing. Returning false leaves the event to the bar itself.
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        touchDownTime=System.currentTimeMillis();
                        longPressed=false;
                        break;
                    case MotionEvent.ACTION_UP:
                        touchDownTime=0;
                        if (!longPressed){
                            UrlCount.functionCount(UrlCount.FunctionCount.ClickResultSearchBox);
                            postCurrentSearch();
                            longPressed=false;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The check runs only on move events, so a finger held still for any time
                        // and then lifted still counts as a tap.
                        if ((System.currentTimeMillis()-touchDownTime)>200){
                            longPressed=true;
                        }
                        break;
                }

                return false;
            }
        });

        // 设置无渐退效果
        rootView.setFadingEdgeLength(0);
        rootView.requestFocus();

        MultitabWebviewManager.getInstance().addFeature(new FeatureBase() {

            // Hooks page loads of the managed tabs: a start extracts the search keyword for the
            // labels, and a finish refreshes the bars.
            Extension_WebViewClient extension_webViewClient = new Extension_WebViewClient() {
                @Override
                public void onPageStarted(final WebView view, final String url, Bitmap favicon) {
                    LogUtil2.debug("xingneng","start1");
                    if (view!=null) {

                        // Parsing runs in a Runnable posted to the WebView, after the callback has
                        // returned. Labels are set only when the URL has both q and c and a
                        // non-empty q; for example q=red%20apple gives the labels "red" and
                        // "apple".
                        view.post(new Runnable() {
                            @Override
                            public void run() {

                                if (!"about:blank".equals(url)) {
                                    Map<String ,String> params= ShareUrlUtil.parseQueryParams(url);
                                    if (params!=null&&params.containsKey("q")&&params.containsKey("c")) {
                                        try {
                                            if (!TextUtils.isEmpty(params.get("q"))) {
                                                String keyword = URLDecoder.decode(params.get("q"), "UTF-8");
                                                showLabels(keyword);
                                            }
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();

                                        }

                                    }
                                }

                            }
                        });
                        LogUtil2.debug("xingneng","finish1");

                    }


                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Runs for an empty URL or any URL other than about:blank, so the blank
                    // placeholder page leaves the favorite and the bar mode unchanged.
                    if (TextUtils.isEmpty(url)||!url.equals("about:blank")) {
                        LogUtil2.debug("xingneng","start");
                        searchResultDetailBar.addFavorite();
                        updateBackState();
                    }
                }
            };

            @Override
            public void init() {
                // Attaches the client to this feature when the manager initialises it.
                setExtensionWebViewClient(extension_webViewClient);
            }
        });

        MultitabWebviewManager.getInstance().addFeature(searchViewResult.getFeature_searchViewResult());
        MultitabWebviewManager.getInstance().addFeature(searchResultDetailBar.getFeature_searchViewResult());

        // 交由多tab窗口管理器控制
        TabFlipperController.getInstance().attach(this);

        // The fragment listens on the activity-scoped bus, its own scoped bus and the default bus.
        // The sticky registration lets pending sticky events such as SearchQueryEvent or
        // SwipeEvent be delivered at once.
        QEventBus.getEventBus(BrowserActivity.class.getName()).register(this);
        QEventBus.getEventBus(BrowserFragment.class.getName()).register(this);
        QEventBus.getEventBus().registerSticky(this);

        // Sets the bar mode for whichever tab is already current when the view is built.
        updateBackState();
        return rootView;
    }

    @Override
    public void onDestroyView() {

        // Unregistering first means no handler runs against the views that are cleared below.
        QEventBus.getEventBus().unregister(this);
        QEventBus.getEventBus(BrowserActivity.class.getName()).unregister(this);
        QEventBus.getEventBus(BrowserFragment.class.getName()).unregister(this);

        searchVideoController.stop();
        fullscreenVideoHelper.stop();

        TabFlipperController.getInstance().detach();
        contentViewFlipper.removeAllViews();
        // Resets the shared tab manager, which was given features in onCreateView.
        MultitabWebviewManager.getInstance().reset();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        if (MultitabWebviewManager.getInstance().getCurrentTab() != null) {
            MultitabWebviewManager.getInstance().getCurrentTab().pauseWebView();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (MultitabWebviewManager.getInstance().getCurrentTab() != null) {
            MultitabWebviewManager.getInstance().getCurrentTab().resumeWebView();
        }
        super.onResume();
    }

    /**
     * Hiding the fragment pauses the current WebView and showing it resumes it, in line with
     * onPause and onResume.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (MultitabWebviewManager.getInstance().getCurrentTab() != null) {
            if (hidden) {
                MultitabWebviewManager.getInstance().getCurrentTab().pauseWebView();
            } else {
                MultitabWebviewManager.getInstance().getCurrentTab().resumeWebView();
            }
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * Back key handling in priority order: leave fullscreen video, then go back in the web
     * history, then hand off to the fullscreen handler. It returns true in every case, so the back
     * key is always consumed here.
     */
    @Override
    public boolean shouldIntercept() {

        // Short-circuits: when the first helper leaves fullscreen, the second is not asked.
        if (fullscreenVideoHelper.exitFullscreenVideo() || searchVideoController.exitFullscreenVideo())
            return true;

        if (MultitabWebviewManager.getInstance().goBack())
            return true;

        // Calls the handler directly, not through the bus, so its lastReportedValue check runs at
        // once.
        onEventMainThread(new ViewEvents.FullscreenEvent(true));
        return true;
    }

    /**
     * 跳转到指定搜索页面
     */
    public void loadSearchParams(SearchParams param) {
        // A null request is only logged; nothing loads and the refresh view is left alone.
        if (param == null) {
            LogUtil2.debug("searchBrowserView -> loadUrl", "err: urlParam is null");
            return;
        }
        LogUtil2.debug("BrowserFragment-->loadUrl",param.query);
        MultitabWebviewManager.getInstance().loadUrl(getActivity(),param);
        // Turns off the result bar's refresh view once the load has been handed to the manager.
        searchViewResult.setRefrshView(false);
    }

    /**
     * 显示详细search结果
     */
    public void showLabels(String query){
        // Splits on runs of whitespace. "cat  dog" gives ["cat", "dog"], " cat" gives ["", "cat"],
        // and the empty string gives one empty label, which callers pass to clear the labels.
        if(query != null){
            LogUtil2.debug("jdoe", query);
            String[] str = query.split("\\s+");
            ArrayList<String> list = new ArrayList<String>();

            for(int i=0;i<str.length;i++){
                list.add(str[i]);
            }

            searchViewResult.setLabels(list);
        }

    }
    /**
     * 执行搜索
     *
     * @param keyword    搜索的关键词
     * @param typeName   搜索的类型名称
     * @param searchType 搜索的类型
     */
    public void doSearch(String keyword, String typeName, SearchType searchType,
                         SearchParams.TabMode position, SearchParams.OpenMode scope, Long timestamp, Boolean flag, String count) {
        // The count is appended after a space. With an empty or no count (the deep links and
        // intents leave it null), "cat" becomes "cat " before the URL is built.
        String loadUrl = UrlConfig.buildSearchUrl(keyword + " " + (count == null ? "" : count), searchType, typeName);
        // The count is passed both inside the built URL and as its own SearchParams argument; the
        // second constructor argument is left null.
        loadSearchParams(new SearchParams(loadUrl, null, position, scope, keyword, flag, timestamp, count));

    }


    /**
     * 抛出到currsearch中
     */
    private void postCurrentSearch() {
        // Reopens the current tab's query as a suggestion event; with no current tab nothing is
        // posted.
        MultitabWebview currentTab = MultitabWebviewManager.getInstance().getCurrentTab();
        if (currentTab != null) {
            SearchType target = currentTab.getSearchType();
            // A tab without a search type is treated as a web page search.
            if (target == null)
                target = SearchType.WebPage;
            SearchParams.TabMode position = SearchParams.TabMode.newTab;
            SearchParams.OpenMode scope = SearchParams.OpenMode.current;
            // Visible search types reuse the current tab and keep its mode; others ask for a new
            // tab. The event itself always carries the WebPage ordinal, whatever the tab's type.
            if (target.isVisible()) {
                position = SearchParams.TabMode.currTab;
                scope = SearchParams.OpenMode.keep;
            }
            // 主界面currsearch调用
            QEventBus.getEventBus().post(new ApplicationEvents.SearchSuggestionEvent(currentTab.getQuery(),
                    SearchType.WebPage.ordinal(), position, scope));
        }
    }

    public void onEventMainThread(ViewEvents.ScrollEvent scrollEvent) {
        postCurrentSearch();
    }


    /**
     * 开始测试的标示
     */
    public void onEventMainThread(QihooApplication.StartTestEvent event) {
        // Replays the pending sticky input and query events once testing has started, input first
        // and then query. Either may be null, and both handlers accept null.
        ViewEvents.SearchInputEvent stickyEvent = QEventBus.getEventBus().getStickyEvent(ViewEvents.SearchInputEvent.class);
        onEventMainThread(stickyEvent);
        ViewEvents.SearchQueryEvent stickyQueryEvent = QEventBus.getEventBus().getStickyEvent(ViewEvents.SearchQueryEvent.class);
        onEventMainThread(stickyQueryEvent);
    }

    public void onEventMainThread(ViewEvents.PageStateEvent pageStateEvent){
        updateBackState();
    }

    /**
     * Acts only after StartTestEvent has been posted sticky. Until then the sticky query stays on
     * the bus so the StartTestEvent handler can replay it. OpenEvent is posted on every call, even
     * for a null event.
     */
    public void onEventMainThread(ViewEvents.SearchQueryEvent event) {
        QEventBus.getEventBus().post(new ViewEvents.OpenEvent());
        if (event != null && event.query != null) {
            if (QEventBus.getEventBus().getStickyEvent(QihooApplication.StartTestEvent.class) != null) {
                LogUtil2.debug("jdoe", "LoadUrl eventkong");
                showLabels("");
                // Network URLs and local .webp file URLs load directly; any other text is reposted
                // as a web page SearchInputEvent with input name gaia_app_result_input.
                if (URLUtil.isNetworkUrl(event.query)) {
                    loadSearchParams(new SearchParams(event.query, event.input, event.scope));
                } else if (URLUtil.isFileUrl(event.query) && event.query.endsWith(".webp")) {
                    loadSearchParams(new SearchParams(event.query, event.input, event.scope));
                } else {
                    //post
                    QEventBus.getEventBus().post(new ViewEvents.SearchInputEvent(event.query, "gaia_app_result_input", SearchType.WebPage.ordinal(), event.input, event.scope));
                }
                //移除
                QEventBus.getEventBus().removeStickyEvent(ViewEvents.SearchQueryEvent.class);
            }
        }
    }

    /**
     * Like the query handler, this waits for the sticky StartTestEvent and removes its own sticky
     * event after handling it.
     */
    public void onEventMainThread(ViewEvents.SearchInputEvent event) {
        if (event != null) {
            if (QEventBus.getEventBus().getStickyEvent(QihooApplication.StartTestEvent.class) != null) {
                // An empty query clears the labels and still runs a search, with an empty count.
                if (TextUtils.isEmpty(event.query)) {
                    LogUtil2.debug("jdoe", "DoSearch event  " + event.query);
                    showLabels("");
                    doSearch(event.query, event.inputName, SearchType.fromOrdinal(event.position), event.input, event.scope, event.timestamp, event.flag,"");
                } else {
                    showLabels(event.query);
                    String query = event.query.trim();
                    if (!query.contains(" ") && URLUtil.isNetworkUrl(query)) {
                        loadSearchParams(new SearchParams(query, SearchType.fromOrdinal(event.position), event.input, event.scope));
                    } else {
                        doSearch(query, event.inputName, SearchType.fromOrdinal(event.position), event.input, event.scope, event.timestamp, event.flag,event.extra);
                    }
                }
                //移除
                QEventBus.getEventBus().removeStickyEvent(ViewEvents.SearchInputEvent.class);
            }
        }
    }

    /**
     * Reloads the current tab when one exists.
     */
    public void onEventMainThread(ViewEvents.PayloadEvent event) {
        MultitabWebview currentTab = MultitabWebviewManager.getInstance().getCurrentTab();
        if (currentTab != null) {
            currentTab.reload();
        }
    }

    public void onEventMainThread(ViewEvents.NightModeEvent event) {
        // A pending "history" or "collection" value opens that page, with from set to search. The
        // value is then cleared so the page opens only once, and only the empty-value case posts
        // SelectedEvent.
        if("history".equals(lastReportedValue)){
            try {
                Intent intent = new Intent(getActivity(),CollectionAndHistoryAndDownAcitivity.class);
                intent.putExtra("type", "history");
                intent.putExtra("from", "search");
                startActivity(intent);
                // Cleared only after startActivity returns, so a failed start leaves the value
                // pending for the next event.
                lastReportedValue="";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if("collection".equals(lastReportedValue)){
            try {
                Intent intent = new Intent(getActivity(),CollectionAndHistoryAndDownAcitivity.class);
                intent.putExtra("type", "collection");
                intent.putExtra("from", "search");
                startActivity(intent);
                lastReportedValue="";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            QEventBus.getEventBus().post(new ApplicationEvents.SelectedEvent(event.enabled));
        }
    }

    public void onEventMainThread(ViewEvents.FullscreenEvent event) {
        // Same branching as the night mode handler, but the intents carry no from extra, and the
        // fallback posts CheckedEvent.
        if("history".equals(lastReportedValue)){
            try {
                Intent intent = new Intent(getActivity(), CollectionAndHistoryAndDownAcitivity.class);
                intent.putExtra("type", "history");
                startActivity(intent);
                lastReportedValue="";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if("collection".equals(lastReportedValue)){
            try {
                Intent intent = new Intent(getActivity(), CollectionAndHistoryAndDownAcitivity.class);
                intent.putExtra("type", "collection");
                startActivity(intent);
                lastReportedValue="";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            QEventBus.getEventBus().post(new ApplicationEvents.CheckedEvent(event.enabled));
        }

    }

    public void onEventMainThread(ViewEvents.CloseEvent event){

        // Turns a close request into a request to close all tabs.
        QEventBus.getEventBus().post(new ApplicationEvents.TabCloseAllEvent());
    }

    /**
     * Calls goForward on the tab manager for this event.
     */
    public void onEventMainThread(ViewEvents.BackEvent event) {
        MultitabWebviewManager.getInstance().goForward();
    }
    //滑动
    public void onEventMainThread(ViewEvents.SwipeEvent event) {
        // The tab gets a fresh creation time before the flipper switches to it in the given
        // direction. The sticky swipe is then removed so it is not applied again.
        if (event != null && event.tab != null) {
            event.tab.setCreatedTime(System.currentTimeMillis());
            TabFlipperController.getInstance().switchWebInstance(event.tab, event.direction);
            QEventBus.getEventBus().removeStickyEvent(ViewEvents.SwipeEvent.class);
        }
    }
    //分享
    public void onEventMainThread(ViewEvents.HideEvent event) {
        MultitabWebview currentTab = MultitabWebviewManager.getInstance().getCurrentTab();
        if (currentTab!=null){
            Bitmap icon = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_url_share);
            WebView webView = currentTab.getWebView();
            if(webView != null){
                Bitmap bm = BitmapUtils.captureWebView(webView, webView.getWidth(), webView.getHeight(), null);

                String shareHistoryTitle = webView.getTitle();
                if(TextUtils.isEmpty(shareHistoryTitle)){
                    shareHistoryTitle = "示例搜索探索";
                }else if(shareHistoryTitle.matches("\\S*\\.(cn|com)\\S*")){
                    shareHistoryTitle = "示例搜索探索";
                }

                String url = webView.getUrl();
                final SearchType target = SearchType.detectType(url);
                String shareTitle;
                String shareWeChatCircleContent;
                // For visible search types the share title names the type and the quoted query,
                // and the URL is rebuilt from that query by the share helper. Other pages keep
                // their own URL with a generic title.
                if (target.isVisible()) {
                    final String discoverySimpleTitle = SearchType.detectQuery(url);
                    shareTitle = QihooApplication.getInstance().getString(R.string.i_discover_nice)
                            + target.getDisplayName() + "\"" + discoverySimpleTitle + "\"";
                    url = getShareHelper().buildSearchUrl(discoverySimpleTitle, target);
                    shareWeChatCircleContent = QihooApplication.getInstance().getString(
                            R.string.url_share_content_common);
                } else {
                    shareTitle = QihooApplication.getInstance().getString(R.string.publish_a_good_discover);
                    shareWeChatCircleContent = QihooApplication.getInstance().getString(
                            R.string.url_share_content_common);
                }

                // A page with no URL is not shared.
                if (url != null) {
                    // The src parameter is added first, and the result is then wrapped by
                    // CheckUrlBuilder together with the title.
                    String shareUrl = CheckUrlBuilder.buildCheckUrl(ShareUrlUtil.addUrlParam(url, "src",
                                    "m_so_share_others"),
                            shareHistoryTitle);
                    getShareHelper().share(shareHistoryTitle, shareTitle, shareUrl, shareWeChatCircleContent, icon, bm);
                }
            }

        }

    }

    /**
     * Created lazily from rootView's context, so the first call must come after onCreateView.
     */
    public ShareHelper getShareHelper() {
        if (shareHelper == null) {
            shareHelper = new ShareHelper(rootView.getContext());
        }
        return shareHelper;
    }

    /**
     * 判断视频是否全屏
     */
    public boolean isFullscreen(){
        // Reports only the search video controller's state, not that of fullscreenVideoHelper.
        return searchVideoController.isFullscreen();
    }

    /**
     * 更新返回按钮状态
     */
    private void updateBackState() {

        MultitabWebview currentTab=MultitabWebviewManager.getInstance().getCurrentTab();
        if (currentTab!=null){

            WebView webView=currentTab.getWebView();
            if (webView!=null){
                String url=webView.getUrl();
                if (TextUtils.isEmpty(url)||(!TextUtils.isEmpty(url)&&url.equals("about:blank"))){
                    return;
                }
                Map<String ,String> params= ShareUrlUtil.parseQueryParams(url);
                if (params.containsKey("q")&&params.containsKey("c")){
                    switchSearchMode(true);
                }else {
                    switchSearchMode(false);
                }
            }

        }

    }

    /**
     * 切换
     * @param isSearchResultPage
     */
    private void switchSearchMode(boolean isSearchResultPage) {

        LogUtil2.debug("jdoe", "isShowBack= " + isSearchResultPage);
        if (isSearchResultPage) {
            searchViewResult.setVisibility(View.VISIBLE);
            searchResultDetailBar.setVisibility(View.GONE);
            topView.setVisibility(View.VISIBLE);
            // Posts LoadResult.failure whenever result mode is shown.
            QEventBus.getEventBus().post(ViewEvents.LoadResult.failure);
            searchResultDetailBar.interceptTouches = true;
        } else {
            searchResultDetailBar.setVisibility(View.VISIBLE);
            searchResultDetailBar.setAlpha(1);
            searchViewResult.setVisibility(View.GONE);
            topView.setVisibility(View.GONE);
            searchResultDetailBar.interceptTouches = false;
        }
    }

    /**
     * 刷新状态栏状态
     */
    public void onEventMainThread(ViewEvents.ResumeEvent event) {
        // Alpha 0 posts ValueEvent(false), which fades the detail bar in; alpha 1 posts
        // ValueEvent(true), which fades it out. Any alpha in between posts nothing.
        if (searchResultDetailBar.getAlpha() == 0) {
            QEventBus.getEventBus().post(new ViewEvents.ValueEvent(false));
        }else if (searchResultDetailBar.getAlpha() == 1) {
            QEventBus.getEventBus().post(new ViewEvents.ValueEvent(true));
        }
    }

    /**
     * 动画  显示/隐藏状态栏
     */
    public void onEventMainThread(final ViewEvents.ValueEvent event) {
        // true hides the detail bar and false shows it.
        if (event.value) {
            animateResultBar(true);
        }else {
            animateResultBar(false);
        }
    }


    private void animateResultBar(final Boolean hide) {
        // A mid-fade alpha such as 0.4 ends the call, as does a running animation. A new fade
        // starts only from a settled bar.
        if (searchResultDetailBar.getAlpha() != 0 && searchResultDetailBar.getAlpha() != 1) {
            return;
        }
        if (alphaAnimating) {
            return;
        }

        // hide=true fades from 1 to 0 and then sets interceptTouches. hide=false fades from 0 to 1
        // and clears it. Each returns early if alpha is already at the target.
        if (hide) {
            if (searchResultDetailBar.getAlpha() == 0)
                return;
            alphaAnimator = ObjectAnimator.ofFloat(searchResultDetailBar,
                    "alpha", 1f, 0f);
        } else {
            if (searchResultDetailBar.getAlpha() == 1)
                return;
            alphaAnimator = ObjectAnimator.ofFloat(searchResultDetailBar,
                    "alpha", 0f, 1f);
        }

        alphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The flag is set when the animation starts, not when it is created.
                alphaAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // interceptTouches is updated only after a fade completes; a cancelled fade leaves
                // it as it was and just clears the running flag.
                if (hide) {
                    searchResultDetailBar.interceptTouches = true;
                } else {
                    searchResultDetailBar.interceptTouches = false;
                }
                alphaAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                alphaAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // Each fade takes 200 ms.
        alphaAnimator.setDuration(200);
        alphaAnimator.start();
    }

}
