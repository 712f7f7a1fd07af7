/*
 * DoubanHelper calls onShareError on page failure and onDialogCancel on dialog cancel.
 */
package com.qihoo.haosou.sharecore.douban.auth;

/**
 * Outcome of a Douban share: cancelled, done, auth dialog closed, or failed.
 */
public interface ShareActionListener {
    void onShareCancel();

    void onShareSuccess(Object result);

    void onDialogCancel();

    void onShareError(Exception error);
}
