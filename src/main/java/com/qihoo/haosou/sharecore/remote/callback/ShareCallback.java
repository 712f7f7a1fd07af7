/*
 * Abstract adapter that implements the four aidl.ShareCallback methods by forwarding them to its
 * own abstract handlers. Subclasses must implement all six abstract methods.
 */
package com.qihoo.haosou.sharecore.remote.callback;

/**
 * The share screen's side of aidl.ShareCallback, under the names ShareActivity handles: the
 * provider's progress, completion (channel selected), failure and finish reach these.
 */
public abstract class ShareCallback implements com.qihoo.haosou.sharecore.aidl.ShareCallback {
    /**
     * onResultWithInfo and onErrorMessage are never called from this class; only outside callers
     * reach them.
     */
    public abstract void onResult(boolean isSuccessful);

    public abstract void onResultWithInfo(boolean isSuccessful, String targetClass, String targetPackage);

    public abstract void onProgress(int current, int total);

    public abstract void onChannelSelected();

    public abstract void onFailure();

    public abstract void onErrorMessage(String message);

    @Override
    public void updateStatus(int current, int total) {
        onProgress(current, total);
    }

    @Override
    public void onComplete() {
        onChannelSelected();
    }

    @Override
    public void onFailed() {
        onFailure();
    }

    @Override
    public void onFinish() {
        // A provider's finish always counts as a successful result.
        onResult(true);
    }
}
