/*
 * A title-less dialog built from its layout. Callers set the message and a confirm listener; the
 * cancel button always dismisses.
 */
package com.qihoo.gaia.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.qihoo.gaia.R;

/**
 * Dialog asking to confirm one action: a message, a cancel button that closes it and a confirm
 * button that runs the given listener.
 */
public class ConfirmDialog extends Dialog {
    private final TextView messageView;
    private final View confirmButton;

    public ConfirmDialog(Context context) {
        super(context);
        // Must run before setContentView, since a window feature cannot be requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        messageView = (TextView) findViewById(R.id.confirm_message);
        confirmButton = findViewById(R.id.confirm_ok);
        findViewById(R.id.confirm_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /**
     * The confirm button does not close the dialog by itself; the listener must call dismiss if
     * the dialog should close.
     */
    public void setOnConfirmClickListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }
}
