/*
 * Builds a WeChat web-page message from title, description, URL and an optional thumbnail, and
 * sends it through the WeChat SDK. The result is sendReq's, or false before any request when the
 * install check fails.
 */
package com.qihoo.haosou.sharecore.platform;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;

/**
 * Sends a web page to WeChat: type 0 to a chat, 1 to the timeline. False when WeChat is not
 * installed or takes no request.
 */
public class WeixinHelper {
    private static final String APP_ID = "YOUR_WEIXIN_APP_ID";
    /**
     * Side length in pixels of the square thumbnail.
     */
    private static final int THUMB_SIZE = 150;

    public static boolean sendToWeixin(Context context, String title, String content, String url,
            Bitmap bitmap, int type) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, false);
        if (!api.isWXAppInstalled()) {
            return false;
        }
        // Registration comes after the install check, so nothing is registered when WeChat is
        // absent.
        api.registerApp(APP_ID);
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = title;
        message.description = content;
        if (bitmap != null) {
            // The bitmap is scaled to exactly 150x150 whatever its shape (600x300 also becomes
            // 150x150), then JPEG-encoded at quality 85 into thumbData.
            Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
            message.thumbData = out.toByteArray();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        // Any type other than 1, not only 0, goes to a chat session.
        req.scene = type == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return api.sendReq(req);
    }
}
