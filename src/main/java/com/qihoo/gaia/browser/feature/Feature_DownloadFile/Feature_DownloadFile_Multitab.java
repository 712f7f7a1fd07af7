/*
 * Adds to the shared download setup a download listener that treats the controller as a
 * MultitabWebview.
 */
package com.qihoo.gaia.browser.feature.Feature_DownloadFile;

import com.qihoo.gaia.browser.multitab.MultitabWebview;

public class Feature_DownloadFile_Multitab extends Feature_DownloadFile_Base
{

    @Override
    public void init() {
        super.init();
        // Any failure, including a failed cast of the controller, is swallowed and leaves the
        // WebView without this listener.
        try{
            if(getWebView() != null){
                getWebView().setDownloadListener(new MultitabDownloadListener((MultitabWebview)getWebViewController()));
            }
        }catch (Throwable e){
        }
    }
}
