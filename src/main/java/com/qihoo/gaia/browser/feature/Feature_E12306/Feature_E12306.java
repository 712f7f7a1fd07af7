/*
 * Holds the single E12306WebChromeClient for the browser and carries that client's results into
 * the page. init installs the client and subscribes this object to QEventBus, and unInit
 * unsubscribes it. Each TextInputEvent the client posts is injected as script into the current web
 * view.
 */
package com.qihoo.gaia.browser.feature.Feature_E12306;

import com.qihoo.gaia._eventdefs.ViewEvents;
import com.qihoo.gaia.browser.feature.FeatureBase;
import com.qihoo.gaia.browser.feature.Feature_JsInject.JsInjectManager;
import com.qihoo.haosou._public.eventbus.QEventBus;

public class Feature_E12306 extends FeatureBase {

    private static Feature_E12306 sInstance;
    
    public static Feature_E12306 getInstance() {
        if (null == sInstance) {
            sInstance = new Feature_E12306();
        }
        return  sInstance;
    }
    
    @Override
    public void init() {
        super.init();
        setExtensionWebChromeClient(new E12306WebChromeClient());
        QEventBus.getEventBus().registerSticky(this);
    }

    @Override
    public void unInit() {
        super.unInit();
        QEventBus.getEventBus().unregister(this);
    }
    
    /**
     * Events that arrive while no web view is attached are dropped.
     */
    public void onEventMainThread(ViewEvents.TextInputEvent event) {
        if (event != null && getWebView() != null) {
            JsInjectManager.getInstance().injectScript(getWebView(), event.text);
        }
    }

}
