/*
 * Share chooser dialog. It shows the share layout, sends clicks on each share item and on the
 * cancel button to itself, and forwards each choice to an OnShareCallback before it dismisses. The
 * message and more items can be made invisible. Passing a cancel listener makes the dialog
 * cancelable and attaches that listener.
 */
package com.qihoo.haosou.sharecore;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.qihoo.haosou.res.R;

public class ShareDialog extends Dialog implements View.OnClickListener {

    private OnShareCallback shareCallback;

    public ShareDialog(Context context, OnShareCallback shareCallback, DialogInterface.OnCancelListener cancelListener, boolean isAsync, boolean hideSmsAndMore) {
        super(context, R.style.SHARE_DIALOG_TRANSPARENCY);
        setContentView(R.layout.share_core_dialog);
        this.shareCallback = shareCallback;
        // With a null listener, cancelability stays at the Dialog default.
        if (cancelListener != null) {
            setCancelable(true);
            setOnCancelListener(cancelListener);
        }

        // ShareActivity sets hideSmsAndMore in night mode and when the content has no more
        // channels, and then the message and more items are hidden.
        setupShareItems(hideSmsAndMore);
    }

    private void setupShareItems(boolean hideSMSMore){
        findViewById(R.id.share_item_cope_link).setOnClickListener(this);
        findViewById(R.id.share_item_douban).setOnClickListener(this);
        findViewById(R.id.share_item_weixin_friends).setOnClickListener(this);
        findViewById(R.id.share_item_weixin_timeline).setOnClickListener(this);
        findViewById(R.id.share_item_qq).setOnClickListener(this);
        findViewById(R.id.share_item_qzone).setOnClickListener(this);
        findViewById(R.id.share_item_weibo).setOnClickListener(this);
        findViewById(R.id.share_cancel_btn).setOnClickListener(this);
        findViewById(R.id.share_item_msg).setOnClickListener(this);
        findViewById(R.id.share_item_more).setOnClickListener(this);

        if(hideSMSMore) {
            // INVISIBLE keeps the items' layout space, so the other items do not shift.
            findViewById(R.id.share_item_msg).setVisibility(View.INVISIBLE);
            findViewById(R.id.share_item_more).setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        // With no callback, a toast is shown and the method returns early, so the dialog stays
        // open.
        if (shareCallback == null) {
            Toast.makeText(getContext(), R.string.share_callback_is_null, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        int i = v.getId();

        // Dispatches on the clicked view's id. An id that matches no branch still reaches the
        // dismiss below.
        if (i == R.id.share_cancel_btn) {
            shareCallback.onCancel();

        }  else if (i == R.id.share_item_cope_link) {
            shareCallback.onCopyLink();

        }  else if (i == R.id.share_item_weixin_friends) {
            shareCallback.onWeixinFriends();

        }  else if (i == R.id.share_item_weixin_timeline) {
            shareCallback.onWeixinTimeline();

        }  else if (i == R.id.share_item_weibo) {
            shareCallback.onWeibo();

        }  else if (i == R.id.share_item_douban) {
            shareCallback.onDouban();

        } else if (i == R.id.share_item_qq) {
            shareCallback.onQq();

        } else if (i == R.id.share_item_qzone) {
            shareCallback.onQzone();

        } else if (i == R.id.share_item_msg) {
            shareCallback.onMsg();

        } else if (i == R.id.share_item_more) {
            shareCallback.onMore();

        }

        // Every click that has a callback is dismissed after the callback returns, including
        // cancel. dismiss does not call the cancel listener, which only runs on a real cancel.
        dismiss();
    }

}
