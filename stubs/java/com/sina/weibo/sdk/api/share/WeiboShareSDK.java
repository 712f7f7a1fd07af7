// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): no Weibo client or login here; it signs
// nobody in. Only the members this project calls.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Stand-in: the API asks the package manager whether the Weibo client is installed and hands a
 * post to it as an intent; with no client nothing is sent. The client's answer comes back through
 * handleWeiboResponse from the "_weibo_resp_errcode" extra.
 */
public class WeiboShareSDK {
    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
        return new IWeiboShareAPI() {
            public boolean isWeiboAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            // Any installed client counts as supporting the API here, whereas the real SDK also
            // checks that the installed client's API level is high enough.
            public boolean isWeiboAppSupportAPI() {
                return isWeiboAppInstalled();
            }

            // Here this only checks that the client is installed and registers no app key with it,
            // unlike the real SDK, which announces the app key to the client.
            public boolean registerApp() {
                return isWeiboAppInstalled();
            }

            public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
                if (!isWeiboAppInstalled()) {
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WEIBO_PACKAGE).setType("text/plain")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Only the text reaches the client here and any imageObject is dropped, while the
                // real SDK passes the whole message, image included.
                if (request.multiMessage.textObject != null) {
                    intent.putExtra(Intent.EXTRA_TEXT, request.multiMessage.textObject.text);
                }
                intent.putExtra("_weibo_transaction", request.transaction);
                intent.putExtra("_weibo_appkey", appKey);
                try {
                    context.startActivity(intent);
                    return true;
                } catch (RuntimeException e) {
                    return false;
                }
            }

            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || !intent.hasExtra("_weibo_resp_errcode")) {
                    return false;
                }
                BaseResponse response = new BaseResponse();
                response.errCode = intent.getIntExtra("_weibo_resp_errcode", 0);
                response.errMsg = intent.getStringExtra("_weibo_resp_errstr");
                handler.onResponse(response);
                return true;
            }
        };
    }
}
