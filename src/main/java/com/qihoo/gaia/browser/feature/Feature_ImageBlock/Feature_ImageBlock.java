/*
 * Keeps the WebView's image loading in step with the image-block setting. init takes the feature's
 * WebView, installs ImageBlockWebViewClient so that each page load applies the rule again, and
 * subscribes to the event bus; unInit removes that subscription, so the two calls must be paired.
 * When an ImageBlockChanged event arrives on the main thread, blocking is dropped for whitelisted
 * pages or on Wi-Fi, and the result goes to both WebView settings and to the image-block cookie.
 */
package com.qihoo.gaia.browser.feature.Feature_ImageBlock;

import android.webkit.WebView;

import com.qihoo.gaia.browser.feature.FeatureBase;
import com.qihoo.gaia.config.UrlConfig;
import com.qihoo.haosou._public.events.ImageBlockEvents;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou._public.network.ConnectivityMonitor;
import com.qihoo.haosou._public.http.CookieMgr;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

public class Feature_ImageBlock extends FeatureBase {

    private WebView mWebview;

    @Override
    public void init() {
        super.init();
        mWebview = getWebView();
        if (mWebview == null) {
            LogUtil2.check(false);
        }

        setExtensionWebViewClient(new ImageBlockWebViewClient());

        QEventBus.getEventBus().register(this);
    }

    @Override
    public void unInit() {
        super.unInit();

        QEventBus.getEventBus().unregister(this);
    }

    public void onEventMainThread(ImageBlockEvents.ImageBlockChanged imageBlockChanged) {
        if (null == imageBlockChanged || null == mWebview) {
            return;
        }
        try {
            if (null != imageBlockChanged && imageBlockChanged.blockImages) {
                if (UrlConfig.isImageBlockWhiteListed(mWebview.getUrl())
                        || "NETWORK_WIFI".equals(ConnectivityMonitor.getInstance(mWebview.getContext()).getNetworkType())
                        ) {
                    // The override is written back into the event object, so the two settings and
                    // the cookie below all read the same decided value.
                    imageBlockChanged.blockImages = false;
                }
            }
            mWebview.getSettings().setLoadsImagesAutomatically(!imageBlockChanged.blockImages);
            mWebview.getSettings().setBlockNetworkImage(imageBlockChanged.blockImages);
            CookieMgr.setImageBlockCookie(mWebview.getContext(), imageBlockChanged.blockImages);
        } catch (Throwable e) {
            LogUtil2.check(false, e.toString());
        }
    }

}
