/*
 * Ten callbacks: nine share targets plus cancel. ShareChannelListener gives all ten defaults that
 * forward to its own click methods.
 */
package com.qihoo.haosou.sharecore;

/**
 * What ShareDialog reports: one call per tapped item.
 */
public interface OnShareCallback {
    void onCancel();

    void onCopyLink();

    void onWeixinFriends();

    void onWeixinTimeline();

    void onWeibo();

    void onDouban();

    void onQq();

    void onQzone();

    void onMsg();

    void onMore();
}
