/*
 * Two parallel groups of getters. Stub fills in tag, weibo image, bitmap, thumbnail url and share
 * by routing them to other methods, so a Stub subclass must still supply title, content, url,
 * image url, image urls, image uri, description, image, thumbnail, media url, media urls,
 * prepareShare and onFinish. Every call may throw RemoteException, which readers such as
 * WeiboShareActivity catch.
 */
package com.qihoo.haosou.sharecore.aidl;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.RemoteException;

/**
 * The share content a caller hands to the share service. Every getter takes the target channel
 * ("weibo", "qq", "qzone", "weixinfriends", "weixintimeline", "douban", "com.android.mms",
 * "share_more", "copy_link"), so a provider can answer per channel. ShareActivity reads the first
 * group; providers implement the second, and Stub maps the first onto it.
 */
public interface ShareInfo {
    String getTag(String channel) throws RemoteException;

    String getTitle(String channel) throws RemoteException;

    String getContent(String channel) throws RemoteException;

    String getUrl(String channel) throws RemoteException;

    Bitmap getWeiboImage(String channel) throws RemoteException;

    Bitmap getBitmap(String channel) throws RemoteException;

    String getImageUrl(String channel) throws RemoteException;

    String getThumbnailUrl(String channel) throws RemoteException;

    String[] getImageUrls(String channel) throws RemoteException;

    Uri getImageUri(String channel) throws RemoteException;

    void share(String channel, ShareCallback callback) throws RemoteException;

    String getDescription(String channel) throws RemoteException;

    Bitmap getImage(String channel) throws RemoteException;

    Bitmap getThumbnail(String channel) throws RemoteException;

    String getMediaUrl(String channel) throws RemoteException;

    String[] getMediaUrls(String channel) throws RemoteException;

    void prepareShare(String channel, ShareCallback callback) throws RemoteException;

    void onFinish() throws RemoteException;

    /**
     * Binder base for providers. Only in-process callers are served (the share service runs in the
     * caller's process), so the object itself travels, not a proxy.
     */
    abstract class Stub extends Binder implements ShareInfo {
        @Override
        public String getTag(String channel) throws RemoteException {
            // The default tag is empty for every channel; IShareInfo.ShareInfoStub overrides it
            // with the provider's extra text.
            return "";
        }

        @Override
        public Bitmap getWeiboImage(String channel) throws RemoteException {
            // The weibo image and the bitmap both fall back to the thumbnail, so one getThumbnail
            // implementation serves three getters unless a subclass overrides them.
            return getThumbnail(channel);
        }

        @Override
        public Bitmap getBitmap(String channel) throws RemoteException {
            return getThumbnail(channel);
        }

        @Override
        public String getThumbnailUrl(String channel) throws RemoteException {
            // The thumbnail URL defaults to the full image URL.
            return getImageUrl(channel);
        }

        @Override
        public void share(String channel, ShareCallback callback) throws RemoteException {
            // share is only an alias: providers implement prepareShare, and either name reaches
            // it.
            prepareShare(channel, callback);
        }
    }
}
