/*
 * Tracks whether the WebView is showing an error page and answers the "isErrorPageVisible" event
 * with that flag. init installs a custom WebViewClient that holds a reference to this feature. It
 * also installs a WebViewAction hook that clears the flag before a reload or URL load and after
 * back or forward navigation. Each new navigation therefore starts from a non-error state.
 */
package com.qihoo.gaia.browser.feature.Feature_ErrorPage;

import com.qihoo.gaia.browser.extension.Extension_WebViewAction;
import com.qihoo.gaia.browser.feature.FeatureBase;

import java.util.Map;

public class Feature_ErrorPage extends FeatureBase {

    /**
     * Starts false, and each navigation hook below resets it; other code reads it through the
     * event in onReceiveEvent.
     */
    private boolean mIsInErrorPage;
    public boolean isInErrorPage() {
        return mIsInErrorPage;
    }
    public void setInErrorPage(boolean isInErrorPage) {
        mIsInErrorPage = isInErrorPage;
    }

    @Override
    public void init() {
        super.init();

        ErrorPageWebViewClient errorPageWebViewClient = new ErrorPageWebViewClient();
        errorPageWebViewClient.setFeature(this);
        setExtensionWebViewClient(errorPageWebViewClient);

        setExtensionWebViewAction(new Extension_WebViewAction() {
            @Override
            public void postAction_goBack() {
                setInErrorPage(false);
                super.postAction_goBack();
            }

            @Override
            public void postAction_goForward() {
                setInErrorPage(false);
                super.postAction_goForward();
            }

            @Override
            public void preAction_reload() {
                setInErrorPage(false);
                super.preAction_reload();
            }

            @Override
            public void preAction_LoadUrl(String url, Map<String, String> additionalHttpHeaders) {
                setInErrorPage(false);
                super.preAction_LoadUrl(url, additionalHttpHeaders);
            }
        });
    }

    @Override
    public void unInit() {
        super.unInit();
    }

    @Override
    public Object onReceiveEvent(String eventName, Object... paras) {
        // Returns a boxed Boolean; every other event name falls through to the base class.
        if("isErrorPageVisible".equals(eventName)) {
            return isInErrorPage();
        }else{
            return super.onReceiveEvent(eventName, paras);
        }
    }
}
