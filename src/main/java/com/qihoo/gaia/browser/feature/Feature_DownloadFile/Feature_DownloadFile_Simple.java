/*
 * Adds to the shared download setup a SimpleDownloadListener bound to the plain controller.
 */
package com.qihoo.gaia.browser.feature.Feature_DownloadFile;

public class Feature_DownloadFile_Simple extends Feature_DownloadFile_Base
{

    @Override
    public void init() {
        super.init();
        // Errors are swallowed here, so the WebView can end up without a download listener.
        try{
            if(getWebView() != null){
                getWebView().setDownloadListener(new SimpleDownloadListener(getWebViewController()));
            }
        }catch (Throwable e){
        }
    }
}
