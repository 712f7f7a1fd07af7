/*
 * Extends ShareInfo, so an IShareInfo can be passed wherever a ShareInfo is expected. A provider
 * extends ShareInfoStub and implements the six methods declared here plus the ShareInfo getters
 * still left abstract. The stub's overrides then route tag, description, image uri, media urls,
 * prepare and finish calls to those six.
 */
package com.qihoo.haosou.sharecore.aidl;

import android.net.Uri;
import android.os.RemoteException;

/**
 * ShareInfo under the names of its other provider form: text, extra text, file uri, onShare and
 * onClose. ShareInfoStub maps ShareInfo's members onto these.
 */
public interface IShareInfo extends ShareInfo {
    String getText(String channel) throws RemoteException;

    String getExtraText(String channel) throws RemoteException;

    Uri getFileUri(String channel) throws RemoteException;

    String[] getExtraUrls(String channel) throws RemoteException;

    void onShare(String channel, ShareCallback callback) throws RemoteException;

    void onClose() throws RemoteException;

    abstract class ShareInfoStub extends ShareInfo.Stub implements IShareInfo {
        @Override
        public String getTag(String channel) throws RemoteException {
            // A null extra text is turned into an empty string, so getTag callers never get null
            // here.
            String tag = getExtraText(channel);
            return tag == null ? "" : tag;
        }

        @Override
        public String getDescription(String channel) throws RemoteException {
            return getText(channel);
        }

        @Override
        public Uri getImageUri(String channel) throws RemoteException {
            return getFileUri(channel);
        }

        @Override
        public String getMediaUrl(String channel) throws RemoteException {
            String[] urls = getExtraUrls(channel);
            // Only the first URL counts. Null or an empty array gives null, and {"a","b"} gives
            // "a".
            return urls == null || urls.length == 0 ? null : urls[0];
        }

        @Override
        public String[] getMediaUrls(String channel) throws RemoteException {
            return getExtraUrls(channel);
        }

        /**
         * Both prepareShare and ShareInfo.Stub.share, which calls prepareShare, end in onShare, so
         * the provider's onShare receives either call.
         */
        @Override
        public void prepareShare(String channel, ShareCallback callback) throws RemoteException {
            onShare(channel, callback);
        }

        @Override
        public void onFinish() throws RemoteException {
            onClose();
        }
    }
}
