/*
 * Lazily created singleton that holds the latest ShareInfo. setShareData replaces the value, and
 * getShareData returns it, or null before any set.
 */
package com.qihoo.haosou.sharecore;

import com.qihoo.haosou.sharecore.aidl.ShareInfo;

public class ShareManager {
    private ShareManager(){
        shareData = null;
    }
    private ShareInfo shareData;
    private static volatile Object lock=new Object();
    private static ShareManager instance=null;

    public void setShareData(ShareInfo shareData) {
        this.shareData = shareData;
    }

    public ShareInfo getShareData(){
        return shareData;
    }

    public static ShareManager getInstance(){
        // Creation is synchronized on a static lock, so concurrent first calls get the same
        // instance.
        synchronized (lock){
            if(instance==null){
                instance=new ShareManager();
            }
            return instance;
        }
    }
}
