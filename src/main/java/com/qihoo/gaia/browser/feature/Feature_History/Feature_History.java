package com.qihoo.gaia.browser.feature.Feature_History;

import android.text.TextUtils;
import android.webkit.WebView;

import com.qihoo.gaia._eventdefs.CountEvents;
import com.qihoo.gaia.browser.extension.Extension_WebChromeClient;
import com.qihoo.gaia.browser.feature.FeatureBase;
import com.qihoo.gaia.browser.foundation.TaskExecutor;
import com.qihoo.gaia.browser.foundation.WebViewEx;
import com.qihoo.gaia.config.AppSettings;
import com.qihoo.gaia.favorite.SearchHistoryRecorder;
import com.qihoo.gaia.intent.ContextCheck;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.haosou.msearchpublic.util.ShareUrlUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

public class Feature_History extends FeatureBase {
    /**
     * Listens for page titles and, for each one, posts the title/url pair and may record the
     * search query taken from the url.
     */
    Extension_WebChromeClient extensionWebChromeClient = new Extension_WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, final String title) {
            super.onReceivedTitle(view, title);
            // Exceptions raised on this thread are swallowed; those thrown inside the executor
            // task are not caught here.
            try {
                // Only WebViewEx views with a non-null title are handled; any other call reaches
                // the check below.
                if (view != null && view instanceof WebViewEx && title != null) {
                    if (ContextCheck.isReady(view.getContext())) {
                        // The url is read here rather than inside the runnable because WebView
                        // methods must be called on the UI thread.
                        final String url = view.getUrl();
                        // In privacy mode nothing is posted or recorded.
                        if (!AppSettings.isPrivacyMode()) {
                            QEventBus.getEventBus().post(new CountEvents.NamePairEvent(title, url));
                            // Parsing and recording run on the shared executor, off the UI thread.
                            TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    if (!"about:blank".equals(url)) {
                                        Map<String, String> map = ShareUrlUtil.parseQueryParams(url);
                                        // A search is recorded only when both q and c are present
                                        // and q is non-empty; q is decoded once, so "a%20b" or
                                        // "a+b" becomes "a b".
                                        if (map != null && map.containsKey("q") && map.containsKey("c")) {
                                            try {
                                                if (!TextUtils.isEmpty(map.get("q"))) {
                                                    String query = URLDecoder.decode(map.get("q"), "UTF-8");
                                                    SearchHistoryRecorder.getInstance().recordSearch(query);
                                                }
                                            } catch (UnsupportedEncodingException e) {
                                                // Every Java platform must support UTF-8, so this
                                                // branch is not expected to run.
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                } else {
                    LogUtil2.check(false);
                }
            } catch (Exception e) {
                // ignore
            }
        }
    };

    @Override
    public void init() {
        super.init();
        setExtensionWebChromeClient(extensionWebChromeClient);
    }
}
