/*
 * Hooks the page's WebView to reroute new windows and in-page navigations into the multitab
 * browser, and to take over long presses. init runs first: it stores the base UI, installs the two
 * extension clients, enables multiple windows and attaches a context-menu listener to the base UI.
 * When JavaScript or a link asks for a new window, a throwaway WebView captures the target URL,
 * tries an external app, otherwise opens the URL in a new tab, and is then destroyed. Links
 * followed from a search results page open in a new tab unless they carry a "target" parameter.
 */
package com.qihoo.gaia.browser.feature.Feature_OpenNewWindow;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.browser.extension.Extension_WebChromeClient;
import com.qihoo.gaia.browser.extension.Extension_WebViewClient;
import com.qihoo.gaia.browser.feature.Feature_ActivityLauncher.ExternalAppChecker;
import com.qihoo.gaia.browser.feature.FeatureBase;
import com.qihoo.gaia.browser.foundation.WebViewEx;
import com.qihoo.gaia.browser.multitab.MultitabWebviewManager;
import com.qihoo.gaia.browser.ui.WebViewBaseUI;
import com.qihoo.gaia.view.ImagePopupWindow;
import com.qihoo.gaia.view.searchview.SearchParams;
import com.qihoo.gaia.view.searchview.SearchType;
import com.qihoo.haosou.msearchpublic.endpoint.SearchConfig;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.haosou.msearchpublic.util.ShareUrlUtil;

public class Feature_OpenNewWindow extends FeatureBase {

    /**
     * Set in init and read by the image long-press handler, so init must have run before any long
     * press arrives.
     */
    private WebViewBaseUI mBaseUI;
    /**
     * Listener that receives long presses after the context-menu listener has sorted them by hit
     * type; link presses are received and nothing is done with them.
     */
    private LongTouchListener mLongTouchListener = new LongTouchListener() {
        @Override
        public void onLinkLongPress(ContextMenu menu, String url) {
        }

        @Override
        public void onImageLongPress(ContextMenu menu, String url) {
            // A new ImagePopupWindow is built for each press and, when shown, is centred over the
            // base UI with no offset.
            if (getWebView() != null) {
                ImagePopupWindow imagePopupWindow = new ImagePopupWindow(mBaseUI.getContext(), getWebView(), url);
                if (imagePopupWindow.isShowing()) {
                    imagePopupWindow.dismiss();
                } else {
                    LogUtil2.debug("show image popup window");
                    imagePopupWindow.showAtLocation(mBaseUI, Gravity.CENTER, 0, 0);
                }
            }
        }
    };

    @Override
    public void init() {
        super.init();

        // Fetched before the listener is attached below, because that listener and the image
        // handler both use it.
        mBaseUI = getWebViewController().getWebViewUI();

        setExtensionWebViewClient(extensionWebViewClient);
        setExtensionWebChromeClient(extensionWebChromeClient);

        if (getWebView() != null){
            // Android invokes WebChromeClient.onCreateWindow only when multiple-window support is
            // on, so without this the new-window handling below never runs.
            getWebView().getSettings().setSupportMultipleWindows(true);
        }
        // Turns a long press on the base UI into the feature's own handling instead of a normal
        // context menu.
        mBaseUI.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(final ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                if (! (v instanceof WebViewBaseUI)) {
                    return;
                }
                final WebView webView = ((WebViewBaseUI) v).getWebView();
                if (webView == null) {
                    LogUtil2.assertTrue(false);
                    return;
                }

                WebView.HitTestResult result = webView.getHitTestResult();
                if (null == result) {
                    return ;
                }

                // Long press on an editable field: leaves the menu empty so no edit menu appears.
                if (result.getType() == WebView.HitTestResult.EDIT_TEXT_TYPE) {
                    //阻止输出框编辑菜单的弹出
                    return ;
                }

                int type = result.getType();
                // Unknown hit targets (for example plain text) get no handling and no placeholder
                // item.
                if (result.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
                    return;
                }
                // Adds one empty placeholder item so the menu is not empty.
                menu.add(1, 1, 1, "");
                // The Handler is bound to the thread running this callback, so the clear and close
                // run only after the callback returns, which removes the placeholder menu again.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        menu.clear();
                        menu.close();
                    }
                });
                // Covers both a bare image and an image wrapped in a link; getExtra gives the
                // image source URL in both cases.
                if (type == WebView.HitTestResult.IMAGE_TYPE // 获取图片
                        || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    String src_extra = result.getExtra();
                    mLongTouchListener.onImageLongPress(menu, src_extra);
                }else if(result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                    String src_extra = result.getExtra();

                    mLongTouchListener.onLinkLongPress(menu, src_extra);
                }
            }
        });
    }

    /**
     * Decides whether a navigation from an existing page stays in this WebView or moves to a new
     * tab.
     */
    Extension_WebViewClient extensionWebViewClient = new Extension_WebViewClient(){

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Needs WebViewEx to read the current page URL; otherwise it returns false and the
            // WebView loads the URL itself.
            if (!(view != null && view instanceof WebViewEx)) {
                LogUtil2.assertTrue(false);
                return false;
            }

            WebViewEx webViewEx = (WebViewEx) view;
            SearchType searchType = SearchType.detectType(url);
            String sourceUrl = webViewEx.getUrlWithIntercept(false);
            SearchType sourceType = SearchType.detectType(sourceUrl);
            // Example: the current page is SearchConfig.baseUrl + "/s?q=x" and the link has no
            // "target" parameter, so it opens in a new tab while the results page stays.
            if (!TextUtils.isEmpty(sourceUrl)
                    && sourceUrl.contains(SearchConfig.baseUrl + "/s")) {
                if(!ShareUrlUtil.getUrlParams(url).containsKey("target")) {
                    SearchParams searchParams = new SearchParams(url, searchType, SearchParams.TabMode.newTab, SearchParams.OpenMode.current);
                    MultitabWebviewManager.getInstance().loadUrl(
                            webViewEx.getContext(), searchParams);
                    // true cancels loading in this WebView, since the new tab now loads the URL.
                    return true;
                }
            }
            // Any other page, or a link that has a "target" parameter, loads in place.
            return false;
        }

    };

    /**
     * Handles window.open and target-blank requests.
     */
    Extension_WebChromeClient extensionWebChromeClient = new Extension_WebChromeClient(){

        @Override
        public boolean onCreateWindow(android.webkit.WebView view, boolean isDialog, boolean isUserGesture, android.os.Message resultMsg) {
            // onCreateWindow does not give the URL up front, so a throwaway WebView is handed
            // back, and its first onPageStarted reveals the URL.
            final WebView newWebView = new WebView(view.getContext());
            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // We created this webview to determine if we should start another intent or not
                    // Now that we know what url is being loaded

                    try {
                        // Tries an app handler first and then a generic intent; the second is
                        // tried only if the first declines, and a new tab is opened only if both
                        // decline.
                        boolean noAppOpen = (!ExternalAppChecker.openInApp(
                                QihooApplication.getInstance().getCurrentActivity(), url)) 
                                && (!ExternalAppChecker.openByIntent(QihooApplication.getInstance().getCurrentActivity(), url));
                        if (noAppOpen) {
                            SearchType searchType = SearchType.detectType(url);
                            SearchParams searchParams = new SearchParams(url, searchType, SearchParams.TabMode.newTab, SearchParams.OpenMode.current);
                            MultitabWebviewManager.getInstance().loadUrl(
                                    view.getContext(), searchParams);
                        }

                        // get rid of this webview regardless of whether we did anything
                        view.setWebViewClient(null);
                        // The throwaway view is stopped and destroyed in every case, so it never
                        // renders the popup page.
                        view.stopLoading();
                        view.clearHistory();
                        view.destroy();
                    } catch(Exception e) {
                    } catch(Error e) {

                    }
                }

            });

            // Hand the new webview to the transport of the message
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            // resultMsg.obj carries the transport WebView provides; sending the message makes
            // WebView load the popup into newWebView.
            transport.setWebView(newWebView);

            // Sending transport will execute the popup
            resultMsg.sendToTarget();
            // true tells WebView that a window was supplied through the transport.
            return true;
        }

    };

    /**
     * Receives a long press with the menu and the URL from the hit test result: the image source
     * or the link href.
     */
    public interface LongTouchListener {
        void onImageLongPress(ContextMenu menu, String url);
        void onLinkLongPress(ContextMenu menu, String url);
    }
}
