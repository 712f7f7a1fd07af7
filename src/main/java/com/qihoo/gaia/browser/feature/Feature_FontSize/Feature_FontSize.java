/*
 * Applies a user-chosen text zoom level to the feature's WebView. The stored "TextSize" index in
 * the "global" shared preferences (default 2) selects a percentage from a five-entry table. That
 * zoom is applied at init and again on each resume through the UI-event extension. While the
 * feature is registered on the event bus between init and unInit, an IntValue event carrying an
 * index applies the matching zoom at once. Both paths act only when CapabilityChecker reports
 * support, and they write the setting only when it differs from the current zoom.
 */
package com.qihoo.gaia.browser.feature.Feature_FontSize;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.qihoo.gaia.browser.extension.Extension_WebViewBaseUIEvent;
import com.qihoo.gaia.browser.feature.FeatureBase;
import com.qihoo.haosou._public.e.EventModels;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.msearchpublic.util.CapabilityChecker;

public class Feature_FontSize extends FeatureBase {

    private WebView mWebview;

    public Feature_FontSize() {
        super();
    }

    @Override
    public void init() {
        super.init();

        mWebview = getWebView();
        QEventBus.getEventBus().register(this);
        setExtensionWebViewBaseUIEvent(extensionWebViewBaseUIEvent);
        setTextZoom();
    }

    @Override
    public void unInit() {
        super.unInit();
        QEventBus.getEventBus().unregister(this);
    }

    Extension_WebViewBaseUIEvent extensionWebViewBaseUIEvent = new Extension_WebViewBaseUIEvent() {
        @Override
        public void onResume() {
            try {
                setTextZoom();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void onEventMainThread(EventModels.IntValue value) {
        if (mWebview != null) {
            WebSettings mWebSettings = mWebview.getSettings();
            if (mWebSettings != null && CapabilityChecker.isSupported()) {
                // Indexes 0 and 2 both map to 100 percent; for example, value 3 gives 125 and
                // value 4 gives 150.
                int[] list = new int[]{100, 75, 100, 125, 150};
                if (value.value < list.length) {
                    if (mWebSettings.getTextZoom() != list[value.value]) {
                        mWebSettings.setTextZoom(list[value.value]);
                    }
                }
            }
        }
    }

    private void setTextZoom() {
        if (CapabilityChecker.isSupported()) {
            int[] list = new int[]{100, 75, 100, 125, 150};
            if (mWebview != null) {
                int textSize = mWebview.getContext().getSharedPreferences("global", Context.MODE_PRIVATE).getInt("TextSize", 2);
                if (mWebview != null && mWebview.getSettings().getTextZoom() != list[textSize]) {
                    mWebview.getSettings().setTextZoom(list[textSize]);
                    // The layout is refreshed only when the zoom actually changed, so a resume
                    // with an unchanged setting causes no relayout.
                    getWebViewController().refreshLayout();
                }
            }

        }
    }

}
