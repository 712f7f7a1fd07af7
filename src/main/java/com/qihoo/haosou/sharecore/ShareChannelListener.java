/*
 * Adapts OnShareCallback to click-style names. Every OnShareCallback method has a default that
 * forwards to exactly one abstract click method, so an implementer writes only the ten click
 * handlers.
 */
package com.qihoo.haosou.sharecore;

/**
 * The share screen's channel actions; each dialog item goes to its channel's click.
 */
public interface ShareChannelListener extends OnShareCallback {
    void onWeiboClick();

    void onQqClick();

    void onQzoneClick();

    void onWeixinTimelineClick();

    void onWeixinFriendsClick();

    void onDoubanClick();

    void onSmsClick();

    void onMoreClick();

    void onCopyLinkClick();

    void onShareCancel();

    /**
     * The defaults map one to one. Note that onCancel goes to onShareCancel and onMsg goes to
     * onSmsClick, the two pairs whose names differ beyond the Click suffix. Overriding a default
     * here bypasses its click method.
     */
    @Override
    default void onCancel() {
        onShareCancel();
    }

    @Override
    default void onCopyLink() {
        onCopyLinkClick();
    }

    @Override
    default void onWeixinFriends() {
        onWeixinFriendsClick();
    }

    @Override
    default void onWeixinTimeline() {
        onWeixinTimelineClick();
    }

    @Override
    default void onWeibo() {
        onWeiboClick();
    }

    @Override
    default void onDouban() {
        onDoubanClick();
    }

    @Override
    default void onQq() {
        onQqClick();
    }

    @Override
    default void onQzone() {
        onQzoneClick();
    }

    @Override
    default void onMsg() {
        onSmsClick();
    }

    @Override
    default void onMore() {
        onMoreClick();
    }
}
