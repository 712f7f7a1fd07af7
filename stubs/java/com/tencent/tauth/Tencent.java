// Stand-in for the Tencent QQ open SDK (com.tencent.tauth): no QQ client or login here; it signs
// nobody in. Only the members this project calls.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Stand-in: SSO is supported only when the QQ client is installed; a share then goes to that
 * client as an intent, and its result comes back through handleResultData from the
 * "key_error_code" extra (0 done, -1 cancelled, other failed).
 */
public class Tencent {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    /**
     * The context is ignored here, unlike the SDK, which keeps it; only the app id is stored.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isSupportSSOLogin(Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        send(activity, params, listener, "qq");
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        send(activity, params, listener, "qzone");
    }

    private void send(Activity activity, Bundle params, IUiListener listener, String target) {
        if (!isSupportSSOLogin(activity)) {
            listener.onError(new UiError(-6, "QQ client not installed", null));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE).setType("text/plain");
        intent.putExtras(params);
        intent.putExtra("appid", appId);
        intent.putExtra("share_target", target);
        try {
            activity.startActivityForResult(intent, 10103);
        } catch (RuntimeException e) {
            listener.onError(new UiError(-6, e.toString(), null));
        }
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        if (data == null || listener == null) {
            return false;
        }
        int code = data.getIntExtra("key_error_code", 0);
        if (code == 0) {
            listener.onComplete(data.getStringExtra("key_response"));
        } else if (code == -1) {
            listener.onCancel();
        } else {
            listener.onError(new UiError(code, data.getStringExtra("key_error_msg"), data.getStringExtra("key_error_detail")));
        }
        return true;
    }
}
