/*
 * Four status calls a provider makes back to the share screen. remote.callback.ShareCallback
 * forwards them to progress, channel-selected, failure and result handlers.
 */
package com.qihoo.haosou.sharecore.aidl;

import android.os.RemoteException;

/**
 * Told by a share provider how its preparation for a channel goes: progress, completion (the
 * share screen then runs the channel), failure, and the end of the provider's own work.
 */
public interface ShareCallback {
    void updateStatus(int current, int total) throws RemoteException;

    void onComplete() throws RemoteException;

    void onFailed() throws RemoteException;

    void onFinish() throws RemoteException;
}
