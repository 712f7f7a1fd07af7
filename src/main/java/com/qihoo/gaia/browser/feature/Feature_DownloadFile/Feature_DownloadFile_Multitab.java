package com.qihoo.gaia.browser.feature.Feature_DownloadFile;

import com.qihoo.gaia.browser.multitab.MultitabPage;

public class Feature_DownloadFile_Multitab extends Feature_DownloadFile_Base
{

    @Override
    public void init() {
        super.init();
        try{
            if(getWebView() != null){
                getWebView().setDownloadListener(new MultitabDownloadListener((MultitabPage)getWebViewController()));
            }
        }catch (Throwable e){
        }
    }
}
