package com.qihoo.haosou.sharecore;

import com.qihoo.haosou.sharecore.aidl.ShareResourceFetcher;

/**
 * Lazily created singleton that holds one fetcher at a time; each setShareData call overwrites it.
 */
public class ShareManager {
    private ShareManager(){
        shareData = null;
    }
    private ShareResourceFetcher shareData;
    private static volatile Object lock=new Object();
    private static ShareManager instance=null;

    public void setShareData(ShareResourceFetcher shareData) {
        this.shareData = shareData;
    }

    public ShareResourceFetcher getShareData(){
        return shareData;
    }

    public static ShareManager getInstance(){
        // Creation is locked, but reads and writes of shareData are not.
        synchronized (lock){
            if(instance==null){
                instance=new ShareManager();
            }
            return instance;
        }
    }
}
