/*
 * Wraps one Dialog built in the constructor from the loading layout. setTipsText changes its text.
 * showLoading and dismissLoading may be called any number of times, because each first checks
 * whether the dialog is showing.
 */
package com.qihoo.haosou.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qihoo.haosou.core.R;
import com.qihoo.haosou.resource.ResourceIds.LayoutIds;
import com.qihoo.haosou.resource.ResourceIds.ViewIds;

/**
 * A small centred dialog with a spinner and a line of text.
 */
public class LoadingDialog {
    private final Context context;
    private final Dialog dialog;
    private final TextView tipsView;

    public LoadingDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context, R.style.QihooDialog);
        View view = LayoutInflater.from(context).inflate(LayoutIds.dialog_loading, null);
        tipsView = (TextView) view.findViewById(ViewIds.loading_text);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        // The back key cancels it, a touch outside does not.
        dialog.setCanceledOnTouchOutside(false);
    }

    public void setTipsText(String text) {
        tipsView.setText(text);
    }

    public void showLoading() {
        // Showing a dialog for a finishing activity can fail with a window token error, so nothing
        // is shown then.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismissLoading() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
