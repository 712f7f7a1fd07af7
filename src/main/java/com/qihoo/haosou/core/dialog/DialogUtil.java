/*
 * Exposes CustomDialog.Builder as DialogUtil.DialogBuilder; the subclass only forwards the context
 * to the builder.
 */
package com.qihoo.haosou.core.dialog;

import android.content.Context;

/**
 * CustomDialog.Builder under the name the download and favourite screens use.
 */
public class DialogUtil {

    public static class DialogBuilder extends CustomDialog.Builder {
        public DialogBuilder(Context context) {
            super(context);
        }
    }
}
