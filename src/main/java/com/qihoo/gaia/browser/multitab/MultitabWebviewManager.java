/*
 * Singleton that owns the ordered list of open tabs, the current tab and a pool of recycled
 * MultitabWebview instances. loadUrl is the main entry: openTab picks or creates a view by tab
 * mode, dispatchOpenRule sets its parentId and places it in the list by the pair of tab mode and
 * open mode, then the tab becomes current and loads the query, with a Referer header when one is
 * set. Closed, replaced or evicted tabs go to the pool instead of being destroyed, and
 * obtainIdleTab reuses pooled views before building new ones; only reset destroys views. insertTab
 * and removeTab post RefreshTabsEvent, and changes of the current tab post SwipeEvent on the event
 * bus.
 */
package com.qihoo.gaia.browser.multitab;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.browser.extension.Extension_WebChromeClient;
import com.qihoo.gaia.browser.extension.Extension_WebViewClient;
import com.qihoo.gaia.browser.feature.FeatureBase;
import com.qihoo.gaia.browser.features.FeatureSetFactory;
import com.qihoo.gaia.config.AppSettings;
import com.qihoo.gaia._eventdefs.ViewEvents;
import com.qihoo.gaia.view.searchview.SearchParams;
import com.qihoo.gaia.view.searchview.SearchType;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou._public.antifraud.AntiFraudDetector;
import com.qihoo.haosou.msearchpublic.util.DebugUtil;
import com.qihoo.haosou.msearchpublic.util.Triple;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MultitabWebviewManager {
    /**
     * CopyOnWriteArrayList lets callers iterate the live list returned by getTabs while tabs are
     * inserted or removed, without a ConcurrentModificationException.
     */
    private List<MultitabWebview> tabs = new CopyOnWriteArrayList<MultitabWebview>();
    /**
     * Features registered here are attached to each view that obtainIdleTab builds new; views
     * taken from the pool keep the features they already have.
     */
    private List<FeatureBase> featureList = new CopyOnWriteArrayList<FeatureBase>();
    private MultitabWebviewPool webviewPool = new MultitabWebviewPool();
    /**
     * Null when no tab is selected; closeAllTabs, reset and closing the last tab set it back to
     * null.
     */
    private MultitabWebview currentTab;
    private static MultitabWebviewManager instance = new MultitabWebviewManager();

    private MultitabWebviewManager() {
    }

    public static MultitabWebviewManager getInstance() {
        return instance;
    }

    public void addFeature(FeatureBase feature) {
        featureList.add(feature);
    }

    /**
     * 清除所有webview, 释放资源
     */
    public void reset() {
        // The pool is destroyed first, then every listed tab, and features are cleared last so
        // views built afterwards get none of the old features.
        webviewPool.destroy();
        currentTab = null;
        for (MultitabWebview tab : tabs) {
            if (tab != null) {
                tab.destroy();
            }
        }
        tabs.clear();
        featureList.clear();
    }

    /**
     * 从池中获取一个空闲的webview实例
     */
    private MultitabWebview obtainIdleTab(Context context) {
        // The pool is tried first; a newly built view gets the pool itself as a feature, so the
        // pool's onPageFinished runs for every view built here, plus the fake progress feature and
        // all registered features.
        MultitabWebview tab = webviewPool.getOneIdleInstance();
        if (tab == null) {
            // The factory result is cast directly, so the factory must build a MultitabWebview.
            tab = (MultitabWebview) FeatureSetFactory.createMultitabFeatures(context);
            tab.addFeature(webviewPool);
            tab.addFeature(new Feature_FakeProgress());
            for (FeatureBase feature : featureList) {
                tab.addFeature(feature);
            }
        } else if (!tab.isIdle()) {
            tab.stopLoading();
        }
        return tab;
    }

    /**
     * 取当前tab, 如果当前tab不存在, 自动创建一个新的tab
     */
    private MultitabWebview getCurrentOrNewTab(Context context) {
        return currentTab != null ? currentTab : obtainIdleTab(context);
    }

    /**
     * 替换当前tab
     */
    private MultitabWebview replaceCurrentTab(Context context) {
        // With no current tab this only returns a view without inserting or selecting it, leaving
        // that to dispatchOpenRule and loadUrl. With a current tab the new view takes its index: a
        // current tab at index 2 is stopped and pooled and the new view is inserted at 2; if the
        // current tab is not in the list, the new view goes to index 0. The view is obtained
        // before recycling so the pool cannot hand back the very tab being replaced.
        MultitabWebview tab = null;
        if (currentTab == null) {
            tab = obtainIdleTab(context);
        } else {
            tab = obtainIdleTab(context);
            int currentIndex = getCurrentTabIndex();
            if (currentIndex >= 0) {
                recycleTabAt(currentIndex);
            } else {
                currentIndex = 0;
            }
            insertTab(tab, currentIndex);
            currentTab = tab;
        }
        return tab;
    }

    /**
     * 根据配置打开一个新的tab
     */
    private MultitabWebview openTab(Context context, SearchParams.TabMode tabMode) {
        // A null mode is treated as newTab.
        final SearchParams.TabMode open = (tabMode == null ? SearchParams.TabMode.newTab : tabMode);
        MultitabWebview tab = null;
        switch (open) {
            case newTab:
                tab = obtainIdleTab(context);
                break;
            case replace:
                tab = replaceCurrentTab(context);
                break;
            case currTab:
                tab = getCurrentOrNewTab(context);
                break;
            default:
                DebugUtil.assertTrue(false);
                tab = obtainIdleTab(context);
                break;
        }
        // Reset to Others here; loadUrl then sets the type from the search params.
        tab.setSearchType(SearchType.Others);
        return tab;
    }

    /**
     * 根据open-mode设置tab的父child关系等
     */
    private void dispatchOpenRule(final MultitabWebview tab, final SearchParams.TabMode openType, final SearchParams.OpenMode backTo) {
        if (tab == null) {
            DebugUtil.assertTrue(false);
            return;
        }
        // Each rule pairs a tab mode with an open mode and a Runnable that sets parentId and
        // inserts the tab where needed. For currTab and replace, insertion happens only when there
        // is no current tab or the list is empty, since otherwise the view is already current or
        // was inserted by replaceCurrentTab. Pairs not listed here fall through to the fallback
        // below.
        @SuppressWarnings("SuspiciousMethodCalls") final Triple[] rules = {
                new Triple<SearchParams.TabMode, SearchParams.OpenMode, Runnable>(
                        SearchParams.TabMode.currTab, SearchParams.OpenMode.home,
                        new Runnable() {
                            public void run() {
                                tab.setParentId(MultitabWebview.getHomeParentId());
                                if (currentTab == null || getTabs().size() == 0) {
                                    insertTab(tab, 0);
                                }
                            }
                        }),
                new Triple<SearchParams.TabMode, SearchParams.OpenMode, Runnable>(
                        SearchParams.TabMode.currTab, SearchParams.OpenMode.keep,
                        new Runnable() {
                            public void run() {
                                if (currentTab == null || getTabs().size() == 0) {
                                    insertTab(tab, 0);
                                }
                                if (tab.getParentId() == null) {
                                    tab.setParentId(MultitabWebview.getHomeParentId());
                                }
                            }
                        }),
                new Triple<SearchParams.TabMode, SearchParams.OpenMode, Runnable>(
                        SearchParams.TabMode.newTab, SearchParams.OpenMode.home,
                        new Runnable() {
                            public void run() {
                                tab.setParentId(MultitabWebview.getHomeParentId());
                                // Appended at the end of the list.
                                insertTab(tab, tabs.size());
                            }
                        }),
                new Triple<SearchParams.TabMode, SearchParams.OpenMode, Runnable>(
                        SearchParams.TabMode.newTab, SearchParams.OpenMode.current,
                        new Runnable() {
                            // The new tab is placed right after the current one and gets the
                            // current URL as its referer; with the current tab at index 1 it lands
                            // at 2. With no current tab it goes to index 0 with a null referer,
                            // and if the current tab is not listed, indexOf gives -1, so it also
                            // lands at 0.
                            public void run() {
                                if (currentTab != null) {
                                    tab.setParentId(currentTab.getId());
                                } else {
                                    tab.setParentId(MultitabWebview.getHomeParentId());
                                }
                                int index = 0;
                                String text = null;
                                if (currentTab != null) {
                                    index = tabs.indexOf(currentTab) + 1;
                                    text = currentTab.getUrl();
                                }
                                insertTab(tab, index);
                                tab.setReferer(text);
                            }
                        }),
                new Triple<SearchParams.TabMode, SearchParams.OpenMode, Runnable>(
                        SearchParams.TabMode.replace, SearchParams.OpenMode.home,
                        new Runnable() {
                            public void run() {
                                tab.setParentId(MultitabWebview.getHomeParentId());
                                if (currentTab == null || getTabs().size() == 0) {
                                    insertTab(tab, 0);
                                }
                            }
                        }),
        };
        // When no rule matches, a debug assertion fires, the tab is parented to home and inserted
        // at 0 only if not already listed, so it never appears twice.
        boolean cant = true;
        for (final Triple rule : rules) {
            if ((rule.getFirst() == openType) && (rule.getSecond() == backTo)) {
                ((Runnable) rule.getThird()).run();
                cant = false;
                break;
            }
        }

        if (cant) {
            DebugUtil.assertTrue(false, "openType = " + openType + ", backTo = " + backTo);
            tab.setParentId(MultitabWebview.getHomeParentId());
            if (!getTabs().contains(tab))
                insertTab(tab, 0);
        }
    }

    /**
     * 新加或者重用一个webview，这个方法对MultitabWebview对外不可见
     */
    private void insertTab(MultitabWebview tab, int index) {
        // Found before the add, so the tab being inserted is never the one evicted.
        MultitabWebview oldest = findOldestTab();
        tabs.add(index, tab);
        // At most 10 tabs are kept. The 11th insert moves the tab with the earliest creation time
        // among those listed before the insert into the pool without stopping it; the pool stops
        // it on reuse.
        if (tabs.size() > 10) {
            if (oldest != null) {
                tabs.remove(oldest);
                webviewPool.add(oldest);
            }
        }
        QEventBus.getEventBus().post(new ViewEvents.RefreshTabsEvent());
    }

    /**
     * 关闭一个tab并返回这个tab，这个方法对MultitabWebview对外不可见
     */
    private MultitabWebview recycleTabAt(int index) {
        return removeTab(index, true);
    }

    /**
     * 回收tab至webview池
     *
     * @param stopIfLoading 是否需要强制停止正在加载的页面
     */
    private MultitabWebview removeTab(int index, boolean stopIfLoading) {
        // List.remove throws for an index out of range; closeTabAt checks the range before calling
        // here.
        MultitabWebview tab = tabs.remove(index);
        if (stopIfLoading) {
            tab.stopLoading();
        }
        webviewPool.add(tab);
        QEventBus.getEventBus().post(new ViewEvents.RefreshTabsEvent());
        return tab;
    }

    public int indexOfTab(MultitabWebview webview) {
        return tabs.indexOf(webview);
    }

    public MultitabWebview getTab(int index) {
        return tabs.get(index);
    }

    /**
     * id must not be null, since equals is called on it; returns null when no listed tab has the
     * id.
     */
    public MultitabWebview findTabById(String id) {
        MultitabWebview result = null;
        for (MultitabWebview tab : tabs) {
            if (tab != null && id.equals(tab.getId())) {
                result = tab;
                break;
            }
        }
        return result;
    }

    public List<MultitabWebview> getTabs() {
        return tabs;
    }

    public MultitabWebview getCurrentTab() {
        return currentTab;
    }

    /**
     * Starts from the current time, so only tabs created strictly earlier count; an empty list
     * gives null, and on equal times the first listed tab wins because the comparison is strict.
     */
    private MultitabWebview findOldestTab() {
        MultitabWebview tab = null;
        long v = System.currentTimeMillis();
        for (MultitabWebview t : tabs) {
            if (t.getCreatedTime() < v) {
                v = t.getCreatedTime();
                tab = t;
            }
        }
        return tab;
    }

    public int getCurrentTabIndex() {
        return currentTab == null ? -1 : indexOfTab(currentTab);
    }

    public void selectTabAt(int index) {
        selectTab(getTab(index));
    }

    public void selectTab(MultitabWebview tab) {
        if (tab == null) {
            DebugUtil.assertTrue(false);
            return;
        }
        currentTab = tab;
        QEventBus.getEventBus().post(new ViewEvents.SwipeEvent(currentTab, ViewEvents.SwipeDirection.none));
    }

    /**
     * After closing the current tab, selection moves to its left neighbour, or to the new first
     * tab when index 0 was closed: closing the current tab at 3 selects the tab now at 2.
     */
    public void closeTabAt(int index) {
        if (index >= tabs.size() || index < 0) {
            DebugUtil.assertTrue(false, "index = " + index + ", list.size() = " + tabs.size());
            return;
        }
        MultitabWebview tab = removeTab(index, true);
        if (tabs.size() == 0) {
            currentTab = null;
            QEventBus.getEventBus().post(new ViewEvents.RefreshTabsEvent());
            return;
        }
        if (tab == currentTab) {
            if (index == 0) {
                currentTab = tabs.get(0);
            } else {
                currentTab = tabs.get(index - 1);
            }
            QEventBus.getEventBus().post(new ViewEvents.SwipeEvent(currentTab, ViewEvents.SwipeDirection.none));
        }

        QEventBus.getEventBus().post(new ViewEvents.RefreshTabsEvent());
    }

    public void closeAllTabs() {
        // Every tab is stopped and pooled rather than destroyed, so the views stay reusable by
        // obtainIdleTab.
        for (MultitabWebview w : tabs) {
            w.stopLoading();
            webviewPool.add(w);
        }
        tabs.clear();
        currentTab = null;
        QEventBus.getEventBus().post(new ViewEvents.RefreshTabsEvent());
    }

    public void loadUrl(Context context, final SearchParams urlParams) {
        if (urlParams == null) {
            DebugUtil.logError("WebviewManager -> loadUrl", "err: urlParams is null");
            return;
        }

        DebugUtil.log("WebviewManager::loadUrl, openType = " + urlParams.tabMode + " backTo = " + urlParams.openMode);

        //得到这个TAB对象
        MultitabWebview tab = openTab(context, urlParams.tabMode);
        //根据打开规则设置他们的关系，比如Parenid
        dispatchOpenRule(tab, urlParams.tabMode, urlParams.openMode);

        // Assigned only after dispatchOpenRule, because the rules read currentTab as it was before
        // this call, both as parent and for the insert position.
        currentTab = tab;

        // enabled is a Boolean, so it is null-checked before unboxing.
        if (urlParams.enabled != null && urlParams.enabled) {
            if (!TextUtils.isEmpty(urlParams.source)) {
                String text = new String(urlParams.source);
                currentTab.setPendingText(text);
            }
            currentTab.setTag(urlParams.timestamp);
        }
        currentTab.setSearchType(urlParams.type);

        // A referer set on the tab, such as the parent URL copied by the newTab/current rule, is
        // sent as a Referer header; otherwise the plain load is used.
        if (TextUtils.isEmpty(currentTab.getReferer())) {
            currentTab.loadUrl(urlParams.query);
        } else {
            Map<String, String> header = new HashMap<String, String>();
            header.put("Referer", currentTab.getReferer());
            currentTab.loadUrl(urlParams.query, header);
        }
        // Posted sticky, unlike the other SwipeEvents here, so the latest event is kept for
        // subscribers that register later.
        QEventBus.getEventBus().postSticky(new ViewEvents.SwipeEvent(currentTab, ViewEvents.SwipeDirection.none));
        return;
    }

    /**
     * Returns true when it handled back: history first, otherwise it closes the current tab and
     * shows its parent. With tabs [A, B, C], C current with parent A and no history, C is pooled
     * and A becomes current; if the parent is not found, B at index 1 is selected. It returns
     * false when the parent is home or the tab is first in the list.
     */
    public boolean goBack() {
        boolean result = false;
        if (currentTab == null) {
            return result;
        }

        //当前webview没有倒退历史，就开始关闭当前页面
        if (currentTab.canGoBack()) {
            currentTab.goBack();
            if (AppSettings.isGestureNavigation()) {
                QEventBus.getEventBus().post(new ViewEvents.TabEvent(true, currentTab));
            }
            result = true;
        } else {
            //关闭此页面, 展示parentwebview的当前时刻
            if (MultitabWebview.getHomeParentId().equals(currentTab.getParentId())) {
                result = false;
            } else {
                MultitabWebview parent = findTabById(currentTab.getParentId());
                int currentIdx = tabs.indexOf(currentTab);
                if (currentIdx > 0) {
                    if (parent != null) {
                        removeTab(currentIdx, true);
                        currentTab = parent;
                    } else {
                        removeTab(currentIdx, true);
                        // currentIdx is at least 1 here, so currentIdx - 1 is still valid after
                        // the removal.
                        currentTab = getTab(currentIdx - 1);
                    }
                    QEventBus.getEventBus().post(new ViewEvents.SwipeEvent(currentTab, ViewEvents.SwipeDirection.out));
                    result = true;
                } else {
                    result = false;
                }
            }
        }
        return result;
    }

    public void goForward() {
        if (currentTab != null && currentTab.canGoForward()) {
            currentTab.goForward();
            if (AppSettings.isGestureNavigation()) {
                QEventBus.getEventBus().post(new ViewEvents.TabEvent(false, currentTab));
            }
        }
    }

    /**
     * progressVal is shared by the two callbacks: the chrome client writes the latest progress and
     * the view client reads it on each resource load.
     */
    private static class Feature_FakeProgress extends FeatureBase {
        private int progressVal;

        @Override
        public void init() {
            super.init();
            setExtensionWebViewClient(new Extension_WebViewClient() {
                @Override
                public void onLoadResource(WebView view, String url) {
                    // Past 50% progress, every resource load posts a WebViewEvent while the
                    // anti-fraud detection is off. Any failure is swallowed so it never escapes the
                    // WebView callback.
                    if (progressVal > 50) {
                        try {
                            if (!AntiFraudDetector.getInstance(QihooApplication.getInstance().getApplicationContext()).isEnabled() && getWebView() != null) {
                                QEventBus.getEventBus().post(new ViewEvents.WebViewEvent(getWebView()));
                            }
                        } catch (Throwable tr) {
                        }
                    }

                }
            });

            setExtensionWebChromeClient(new Extension_WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    progressVal = newProgress;
                }
            });
        }
    }
}
