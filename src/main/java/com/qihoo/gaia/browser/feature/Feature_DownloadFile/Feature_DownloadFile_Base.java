/*
 * Shared setup for the download features. It hides the download animation whenever the WebView's
 * content is cleared, attaches the controller to DownloadAnimController on init, and detaches it
 * again on unInit.
 */
package com.qihoo.gaia.browser.feature.Feature_DownloadFile;

import com.qihoo.gaia.browser.extension.Extension_WebViewAction;
import com.qihoo.gaia.browser.feature.FeatureBase;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

class Feature_DownloadFile_Base extends FeatureBase {

    
    Extension_WebViewAction extensionWebViewAction = new Extension_WebViewAction() {
        @Override
        public void preAction_clearContent() {
            super.preAction_clearContent();
            DownloadAnimController.hideAll();
        }
    };

    @Override
    public void init() {
        super.init();
        setExtensionWebViewAction(extensionWebViewAction);

        // Attaching needs both the controller and its UI; if either is missing, a debug assertion
        // fails and nothing is attached.
        if(getWebViewController() != null && getWebViewController().getWebViewUI() != null){
            DownloadAnimController.attach(getWebViewController());
        }else {
            LogUtil2.assertTrue(false);
        }
    }

    @Override
    public void unInit() {
        super.unInit();
        DownloadAnimController.detach(getWebViewController());
    }
}
