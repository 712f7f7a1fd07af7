/*
 * Shows a share dialog and sends the current ShareInfo, taken from ShareManager rather than the
 * intent, to the channel the user picks: Weibo, QQ, Qzone, Weixin timeline or friends, Douban,
 * SMS, a copied link, or a system chooser built from a JSON whitelist. In sync mode each click
 * handler calls the matching private share method directly. In async mode it calls shareInfo.share
 * with resultCallback instead; that callback posts Messages to handler, and a type 3 message later
 * runs the same share method on the main thread. Weibo and QQ SDK outcomes return through
 * onResponse, onNewIntent, onActivityResult and the listener fields, and most paths end in
 * finish(), which clears the ShareManager data unless notifyManagerOnFinish was switched off just
 * before.
 */
package com.qihoo.haosou.sharecore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.qihoo.haosou.res.R;
import com.qihoo.haosou.sharecore.aidl.ShareInfo;
import com.qihoo.haosou.sharecore.remote.callback.ShareCallback;
import com.qihoo.haosou.sharecore.model.ShareResult;
import com.qihoo.haosou.sharecore.platform.DoubanHelper;
import com.qihoo.haosou.sharecore.platform.QqHelper;
import com.qihoo.haosou.sharecore.platform.WeiboHelper;
import com.qihoo.haosou.sharecore.platform.WeixinHelper;
import com.qihoo.haosou.sharecore.douban.auth.ShareActionListener;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.LogUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the dialog's channel listener, as the Douban action listener (this is passed to
 * DoubanHelper) and as the Weibo response handler, so outcomes from every channel converge on the
 * toast-and-finish methods further down.
 */
public class ShareActivity extends Activity implements ShareChannelListener, ShareActionListener,
        IWeiboHandler.Response {
    /**
     * Created lazily by getSsoHandler only when Weibo authorization is needed; once it exists,
     * onActivityResult forwards every result to it.
     */
    private SsoHandler ssoHandler = null;
    private IWeiboShareAPI weiboApi = null;
    /**
     * Created lazily by getTencent, the first time a QQ or Qzone share runs.
     */
    private Tencent tencentApi = null;
    ShareDialog shareDialog = null;

    /**
     * Read from the "is_async" extra; decides whether click handlers share directly or hand off to
     * shareInfo.share and wait for resultCallback.
     */
    private boolean isAsync = false;
    /**
     * Read from the "is_night_mode" extra; passed on to ShareDialog and to every activity started
     * from here.
     */
    private boolean isNightMode = false;
    /**
     * When true, finish() clears ShareManager's share data; shareWeiboLocal sets it false for one
     * finish so the started activity can still read the data, and finish() resets it to true.
     */
    private boolean notifyManagerOnFinish = true;
    /**
     * Only written from handler message type 1, using the ShareResult sent by the async share.
     */
    private boolean canBackPress = true;

    /**
     * Every share method reads per-channel values from it by channel key such as "weibo" or "qq";
     * each getter may throw RemoteException.
     */
    private ShareInfo shareInfo;

    /**
     * Character budget for the whole SMS text, including URL and tag, used by shareSms.
     */
    private static int smsLengthLimit = 70;
    /**
     * Character budget for the whole Weibo text, including URL and tag, used by sendWeiboRequest.
     */
    private static int weiboLengthLimit = 140;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the extras is guarded so that any failure falls back to sync mode and day mode.
        try{
            isAsync = getIntent().getBooleanExtra("is_async", false);
            isNightMode = getIntent().getBooleanExtra("is_night_mode",false);
        }catch(Exception e){
            e.printStackTrace();
            isAsync=false;
            isNightMode=false;
        }
        // ShareInfo comes from the shared ShareManager slot, not the intent. finish() clears that
        // slot unless told otherwise.
        shareInfo = ShareManager.getInstance().getShareData();

        // The dialog is shown before the Weibo API exists; handleWeiboResponse on the launching
        // intent then lets a Weibo response carried by that intent reach onResponse.
        showShareDialog();
        weiboApi = WeiboHelper.createApi(this);
        weiboApi.handleWeiboResponse(getIntent(), this);
        // Registration with the Weibo client is attempted only when the Weibo app is installed.
        if (weiboApi.isWeiboAppInstalled()) {
            weiboApi.registerApp();
        }
    }

    private void showShareDialog() {
        // Dismissing the dialog by cancel goes to onShareCancel, which shows the canceled toast
        // and finishes.
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                onShareCancel();
            }
        };
        boolean hasMoreChannels = false;
        if (shareInfo != null) {
            // Defaults to "@" so that a failed remote read counts as having no extra channels.
            String moreTag = "@";
            try {
                moreTag = shareInfo.getTag("share_more");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (!moreTag.contains("@"))
                hasMoreChannels = true;

        }

        // The last flag is true in night mode or when the share_more tag contains "@"; for example
        // a missing shareInfo or tag "@" gives true, while tag "sys" in day mode gives false.
        shareDialog = new ShareDialog(this, this, cancelListener, isAsync,
                isNightMode || !hasMoreChannels);
        shareDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        if (requestCode == 10103) {
            if (resultCode == RESULT_OK) {
                Tencent.handleResultData(data, qqListener);
            }
        }
    }

    /**
     * Synchronized lazy creation, so repeated Weibo authorizations reuse one handler built from
     * WeiboHelper's auth info.
     */
    public synchronized SsoHandler getSsoHandler() {
        if (ssoHandler == null) {
            ssoHandler = new SsoHandler(this, WeiboHelper.getAuthInfo(this));
        }
        return ssoHandler;
    }

    /**
     * Synchronized lazy creation of a single Tencent instance bound to this activity.
     */
    public synchronized Tencent getTencent() {
        if (tencentApi == null) {
            tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        }
        return tencentApi;
    }

    @Override
    public void finish() {
        super.finish();
        if (notifyManagerOnFinish) {
            ShareManager.getInstance().setShareData(null);
        }
        notifyManagerOnFinish = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        weiboApi.handleWeiboResponse(intent, this);
    }

    @Override
    public void onBackPressed() {
        // The back key is never passed on to super.
        if (!canBackPress) {
            return;
        }

    }

    /**
     * Used when the Weibo app cannot take the SDK request but the user is already authorized;
     * hands the share to WeiboShareActivity.
     */
    public void shareWeiboLocal() {
        LogUtil.d("share", "Do share to Weibo Local!");
        try {
            Intent intent = new Intent(this, WeiboShareActivity.class);
            intent.putExtra("is_night_mode",isNightMode);
            startActivity(intent);
            // Set only after startActivity succeeds; keeps the shared ShareInfo in ShareManager
            // for the activity just started.
            notifyManagerOnFinish = false;
        } catch (Exception e) {
            LogUtil.e("share", e.toString());
            Toast.makeText(this, R.string.share_open_share_activity_failed, Toast.LENGTH_SHORT)
                    .show();
        }
        // Runs whether or not the start succeeded; on failure the flag is still true, so the share
        // data is cleared here.
        finish();
    }

    /**
     * Builds the Weibo text as "#title#content url tag", trimming content to fit weiboLengthLimit,
     * then sends it with an optional image through the SDK.
     */
    private void sendWeiboRequest() throws RemoteException {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        // Text
        String title =shareInfo.getTitle("weibo");
        String shareUrl = shareInfo.getUrl("weibo");
        String content = shareInfo.getContent("weibo");
        String tag = shareInfo.getTag("weibo");
        if (!TextUtils.isEmpty(title)) {
            // A non-empty title is wrapped in # marks and counted as part of the content that may
            // be trimmed.
            content = "#" + title + "#" + content;
        }
        // The 2 reserves the two spaces added below; for a 23-char URL and 5-char tag, totalLen is
        // 140 - 23 - 5 - 2 = 110.
        int totalLen = weiboLengthLimit - shareUrl.length() - tag.length() - 2;
        if (content.length() > totalLen) {
            // With totalLen 110 and 120 chars of content, the first 107 chars plus "..." make 110,
            // and the suffix brings the text to exactly 140; Math.max stops a negative index when
            // URL and tag alone exceed the budget.
            content = content.substring(0, Math.max(0, totalLen - 3)) + "...";
        }
        content += " " + shareUrl + " " + tag;
        Log.e("share", "content: " + content);

        if (content != null) {
            weiboMessage.textObject = createTextObject(content);
        }

        // image
        Bitmap bitmap = shareInfo.getWeiboImage("weibo");
        if (bitmap != null) {
            weiboMessage.imageObject = createImageObject(bitmap);
        }

        // request
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds serves as the transaction id for this request.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        // The outcome comes back later through handleWeiboResponse into onResponse, which finishes
        // the activity.
        weiboApi.sendRequest(request);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (shareDialog != null && !shareDialog.isShowing()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 500);
        }
    }

    private TextObject createTextObject(String content) {
        TextObject textObject = new TextObject();
        textObject.text = content;
        return textObject;
    }

    private ImageObject createImageObject(Bitmap bitmap) {
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bitmap);
        return imageObject;
    }

    /**
     * Callers pass type 1 for the timeline and 0 for friends; a false result from WeixinHelper
     * shows the not-installed toast, and the activity finishes in every case.
     */
    private void shareWeixin(String tag, int type) {
        try {
            String title = shareInfo.getTitle(tag);
            String content = shareInfo.getContent(tag);
            String url = shareInfo.getUrl(tag);
            Bitmap bitmap = shareInfo.getBitmap(tag);
            boolean result = WeixinHelper.sendToWeixin(getApplicationContext(), title, content,
                    url, bitmap, type);
            if (!result)
                Toast.makeText(this, R.string.share_weixin_is_not_install, Toast.LENGTH_SHORT)
                        .show();
        } catch (RemoteException e) {
            e.printStackTrace();
            showToastById(R.string.share_failed);
        }
        finish();
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        switch (baseResp.errCode) {
            case 0:
                showToastById(R.string.share_successed);
                break;
            case 1:
                showToastById(R.string.share_canceled);
                break;
            case 2:
                showToastById(R.string.share_failed);
                break;
        }
        finish();
    }

    protected void showToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    protected void showToastById(int id) {
        Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onWeiboClick() {
        try {
            if (isAsync) {
                // setChannel changes the single shared resultCallback and returns it, so
                // onChannelSelected reports whichever channel was set last.
                shareInfo.share("weibo", resultCallback.setChannel("weibo"));
            } else {
                shareWeibo();
            }
        } catch (Exception e) {
            Log.d("ShareActivity", "", e);
            onShareError(null);
        }
    }

    /**
     * False before onCreate creates weiboApi, or when the Weibo app is missing or does not support
     * the API.
     */
    public boolean isWeiboShareAvailable() {
        return weiboApi != null && weiboApi.isWeiboAppSupportAPI() && weiboApi.isWeiboAppInstalled();
    }

    /**
     * Three cases: an app that supports the API gets an SDK request; otherwise an authorized user
     * goes to shareWeiboLocal; otherwise SSO authorization starts and weiboAuthListener.onComplete
     * calls this method again.
     */
    private void shareWeibo() throws RemoteException {
        if (weiboApi.isWeiboAppSupportAPI()) {
            LogUtil.d("share", "is Weibo APP Support API!");
            sendWeiboRequest();
        } else {
            boolean result = WeiboHelper.isWeiboAuthed(getApplicationContext());
            if (result) {
                LogUtil.e("share", "is Weibo Authed!");
                shareWeiboLocal();
            } else {
                LogUtil.e("share", "weibo Auth!");
                WeiboHelper.authorize(this, getSsoHandler(), weiboAuthListener);
            }
        }
    }

    @Override
    public void onQqClick() {
        try {
            if (isAsync) {
                shareInfo.share("qq", resultCallback.setChannel("qq"));
            } else {
                shareQq();
            }
        } catch (Exception e) {
            Log.d("ShareActivity", "", e);
            onShareError(null);
        }
    }

    /**
     * Receives QQ and Qzone outcomes both directly from the SDK and through onActivityResult; a
     * cancel shows nothing and does not finish the activity.
     */
    IUiListener qqListener = new IUiListener() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object response) {
            onShareSuccess(response);
        }

        @Override
        public void onError(UiError error) {
            if (error != null && error.errorDetail != null) {
            }
            // A null error yields the plain failure toast; otherwise the error's message is
            // appended to it.
            onShareError(error == null ? null : new Exception(error.errorMessage));
        }
    };

    /**
     * With SSO support the SDK share is used, with or without the thumbnail URL; without it a web
     * share link opens in QQWebShareActivity. Only the non-SSO branch finishes here, since the SSO
     * branch waits for qqListener.
     */
    private void shareQq() throws RemoteException {
        String title = shareInfo.getTitle("qq");
        String content = shareInfo.getContent("qq");
        String shareUrl = shareInfo.getUrl("qq");
        String imageUrl = shareInfo.getImageUrl("qq");
        String thumbUrl = shareInfo.getThumbnailUrl("qq");

        Tencent tencent = getTencent();
        boolean isSso = tencent.isSupportSSOLogin(this);
        if (isSso) {
            if (TextUtils.isEmpty(thumbUrl)) {
                QqHelper
                        .shareWithSso(tencent, this, title, content, shareUrl, imageUrl, qqListener);
            } else {
                QqHelper.shareWithSso(tencent, this, title, content, shareUrl, thumbUrl, imageUrl,
                        qqListener);
            }
        } else {
            String downloadUrl = QqHelper.buildShareLink(title, content, shareUrl,
                    TextUtils.isEmpty(imageUrl) ? thumbUrl : imageUrl);
            // An empty link from QqHelper means nothing can be opened, so only an error toast is
            // shown before finishing.
            if (TextUtils.isEmpty(downloadUrl)) {
                Toast.makeText(this, R.string.share_link_is_error, Toast.LENGTH_SHORT).show();
            } else {
                try {
                    Intent intent = new Intent(this, QQWebShareActivity.class);
                    intent.putExtra("is_night_mode",isNightMode);
                    intent.putExtra("share_url", downloadUrl);
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(this, R.string.share_open_share_activity_failed,
                            Toast.LENGTH_SHORT).show();
                }
            }
            finish();
        }
    }

    @Override
    public void onQzoneClick() {
        try {
            if (isAsync) {
                shareInfo.share("qzone", resultCallback.setChannel("qzone"));
            } else {
                shareQzone();
            }
        } catch (Exception e) {
            Log.d("ShareActivity", "", e);
            onShareError(null);
        }
    }

    /**
     * Works like shareQq but with a list of image URLs; when the ShareInfo has none, a single
     * default image URL is used for both the SSO share and the web link.
     */
    private void shareQzone() throws RemoteException {
        String title = shareInfo.getTitle("qzone");
        String content = shareInfo.getContent("qzone");
        String shareUrl = shareInfo.getUrl("qzone");
        String[] imgList = shareInfo.getImageUrls("qzone");
        ArrayList<String> imageUrls;
        // A non-null but empty array yields an empty list for the SSO share, while the link branch
        // below still falls back to the default image.
        if (imgList != null) {
            imageUrls = new ArrayList<String>();
            for (String imageUrl : imgList) {
                imageUrls.add(imageUrl);
            }
        } else {
            imageUrls = new ArrayList<String>();
            imageUrls.add("http://images.example/share_default.png");
        }
        Tencent tencent = getTencent();
        boolean isSso = tencent.isSupportSSOLogin(this);
        if (isSso) {
            QqHelper.shareWithSso(tencent, this, title, content, shareUrl, imageUrls, qqListener);
        } else {
            String downloadUrl = QqHelper.buildQzoneLink(title, content, shareUrl,
                    (imgList != null && imgList.length > 0) ? imgList[0]
                            : "http://images.example/share_default.png");
            if (TextUtils.isEmpty(downloadUrl)) {
                Toast.makeText(this, R.string.share_link_is_error, Toast.LENGTH_SHORT).show();
            } else {
                try {
                    Intent intent = new Intent(this, QQWebShareActivity.class);
                    intent.putExtra("is_night_mode",isNightMode);
                    intent.putExtra("share_url", downloadUrl);
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(this, R.string.share_open_share_activity_failed,
                            Toast.LENGTH_SHORT).show();
                }
            }
            finish();
        }
    }

    @Override
    public void onWeixinTimelineClick() {
        try {
            if (isAsync) {
                shareInfo.share("weixintimeline", resultCallback.setChannel("weixintimeline"));
            } else {
                shareWeixin("weixintimeline", 1);
            }
        } catch (Exception e) {
            Log.d("ShareActivity", "", e);
            onShareError(null);
        }
    }

    @Override
    public void onWeixinFriendsClick() {
        try {
            if (isAsync) {
                shareInfo.share("weixinfriends", resultCallback.setChannel("weixinfriends"));
            } else {
                shareWeixin("weixinfriends", 0);
            }
        } catch (Exception e) {
            Log.d("ShareActivity", "", e);
            onShareError(null);
        }
    }

    @Override
    public void onDoubanClick() {
        try {
            if (isAsync) {
                shareInfo.share("douban", resultCallback.setChannel("douban"));
            } else {
                shareDouban();
            }
        } catch (Exception e) {
            Log.d("ShareActivity", "", e);
            onShareError(null);
        }
    }

    /**
     * The share URL fills both URL arguments of DoubanHelper, and this activity is passed as the
     * listener that receives the outcome.
     */
    private void shareDouban() throws RemoteException {
        String title = shareInfo.getTitle("douban");
        String content = shareInfo.getContent("douban");
        String shareUrl = shareInfo.getUrl("douban");
        String thumbUrl = shareInfo.getThumbnailUrl("douban");
        DoubanHelper.shareToDouban(this, content, title, shareUrl, shareUrl, thumbUrl, this);
    }

    @Override
    public void onSmsClick() {
        try {
            if (isAsync) {
                shareInfo.share("com.android.mms", resultCallback
                        .setChannel("com.android.mms"));
            } else {
                shareSms();
            }
        } catch (Exception e) {
            Log.d("ShareActivity", "", e);
            onShareError(null);
        }
    }

    /**
     * Builds "title,content,url tag" within smsLengthLimit, then sends it to the default SMS app
     * when one is found, or to the generic SMS intents otherwise.
     */
    private void shareSms() throws RemoteException {

        String title = shareInfo.getTitle("com.android.mms");
        String content = shareInfo.getContent("com.android.mms");
        String shareUrl = shareInfo.getUrl("com.android.mms");
        String tag = shareInfo.getTag("com.android.mms");
        // Rewrites the stock phrase for a one-to-one message by swapping "大家" for "你".
        if (content.contains("告诉大家一个精彩发现")) {
            content = content.replace("大家", "你");
        }
        // The 3 covers the comma and space added around the URL plus the one extra char that
        // truncation yields; for a 30-char URL and 4-char tag, totalLen is 33, 31 chars plus "..."
        // make 34, and the full text comes to 70.
        int totalLen = smsLengthLimit - shareUrl.length() - tag.length() - 3;
        LogUtil.d("share", "Total len:" + totalLen + ";url:" + shareUrl);
        // When URL and tag alone use up the budget, for example a 68-char URL, the message is just
        // the URL.
        if (totalLen <= 0) {
            content = shareUrl;
        } else {
            content = title + "," + content;
            if (content.length() > totalLen) {
                content = content.substring(0, Math.max(0, totalLen - 2)) + "...";
            }
            content += "," + shareUrl + " " + tag;
        }
        Intent itFull = new Intent(Intent.ACTION_SEND);
        itFull.setType("text/plain");

        String policyPackageName = "";

        // On KitKat and later the default SMS app is read from secure settings; any exception or
        // error leaves the name empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                policyPackageName = Settings.Secure.getString(getContentResolver(),
                        "sms_default_application");
            } catch (Exception e) {
            } catch (Error e) {
            }
        }
        Log.e("share", "PackageName:" + policyPackageName);
        if (TextUtils.isEmpty(policyPackageName)) {
            // Fallback: scans the handlers for plain-text ACTION_SEND and takes the first whose
            // lowercase package or activity name contains an entry of SmsPackageNames.packages,
            // storing that entry itself rather than the resolved package name.
            List<ResolveInfo> resInfo = this.getPackageManager()
                    .queryIntentActivities(itFull, 0);
            if (!resInfo.isEmpty()) {
                for (ResolveInfo info : resInfo) {
                    Log.e("share", "Info name:" + info.activityInfo.name + "; Package:"
                            + info.activityInfo.packageName);
                    for (String smsPackage : SmsPackageNames.packages) {
                        if (info.activityInfo.packageName.toLowerCase().contains(smsPackage)
                                || info.activityInfo.name.toLowerCase().contains(smsPackage)) {
                            policyPackageName = smsPackage;
                            break;
                        }
                    }
                    if (!TextUtils.isEmpty(policyPackageName)) {
                        break;
                    }
                }
            }
        }

        // With no package found, the mms-sms view intent is tried first, then an ACTION_SEND on an
        // "sms:" URI; if both fail, a failure toast is shown.
        if (TextUtils.isEmpty(policyPackageName)) {
            try {
                Intent it = new Intent(Intent.ACTION_VIEW);
                it.setType("vnd.android-dir/mms-sms");
                it.putExtra("sms_body", content);
                startActivity(it);
            } catch (Exception e) {
                try {
                    Uri smsToUri = Uri.parse("sms:");
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND, smsToUri);
                    intent.putExtra("sms_body", content);
                    startActivity(intent);
                } catch (Exception e1) {
                    showToastById(R.string.share_failed);
                    e1.printStackTrace();
                }
            }
            this.finish();
        } else {
            // With a package found, the chooser is restricted to that package and gets the title,
            // text and originating URI as extras.
            itFull.putExtra(android.content.Intent.EXTRA_TITLE, title);
            itFull.putExtra(android.content.Intent.EXTRA_TEXT, content);
            itFull.putExtra(android.content.Intent.EXTRA_ORIGINATING_URI, shareUrl);
            itFull.setPackage(policyPackageName);
            startActivity(Intent.createChooser(itFull, "分享"));
            this.finish();
        }
    }

    @Override
    public void onMoreClick() {
        try {
            if (isAsync) {
                shareInfo.share("share_more", resultCallback
                        .setChannel("share_more"));
            } else {
                shareMore();
            }
        } catch (Exception e) {
            Log.d("ShareActivity", "", e);
            onShareError(null);
        }
    }

    /**
     * Builds one explicit ACTION_SEND intent per whitelisted channel that is installed or backed
     * by a system feature, and shows them in a single chooser.
     */
    @SuppressLint("InlinedApi")
    private void shareMore() throws RemoteException {
        Intent it = new Intent(Intent.ACTION_SEND);
        it.setType("text/plain");

        String title = shareInfo.getTitle("share_more");
        String content = shareInfo.getContent("share_more");
        String shareUrl = shareInfo.getUrl("share_more");
        String tag = shareInfo.getTag("share_more");
        Uri imageUri = shareInfo.getImageUri("share_more");

        List<ResolveInfo> reList = this.getPackageManager().queryIntentActivities(it, 0);
        LogUtil.d("ShareService", "ShareActivity:share More!");
        // share.json in internal storage takes priority over the bundled share_config.json; the
        // flag passed to the parsers below is 1 only for the internal file, so parse errors there
        // fall back to the asset.
        String shareConfigJson = readInternalFile(this, "share.json");
        boolean isInternal = true;
        if (TextUtils.isEmpty(shareConfigJson)) {
            isInternal = false;
            shareConfigJson = readAssetFile(this, "share_config.json");
        }
        LogUtil.d("ShareService", "ShareActivity:shareMore-->LoadJsonFile!");
        if (!reList.isEmpty()) {
            List<String> whitelist = parseWhitelist(shareConfigJson, isInternal ? 1 : 0);

            List<Intent> sharetargets = new ArrayList<Intent>();

            // Channels are tried in whitelist order, and each adds at most one target because of
            // the breaks below.
            for (String activityName : whitelist) {
                boolean isFound = false;
                List<String> packages = parseChannelPackages(shareConfigJson, activityName,
                        isInternal ? 1 : 0);
                for (String pkg : packages) {
                    for (ResolveInfo info : reList) {
                        // Matching is a substring test on the lowercase activity name or package,
                        // so a config entry can name a whole package or just a fragment of one.
                        if (info.activityInfo.name.toLowerCase().contains(pkg)
                                || info.activityInfo.packageName.toLowerCase().contains(pkg)) {
                            isFound = true;
                            Intent targeted = new Intent(Intent.ACTION_SEND);
                            targeted.setType("image/*");
                            targeted.putExtra(Intent.EXTRA_TITLE, title);
                            targeted.putExtra(Intent.EXTRA_SUBJECT, content);
                            targeted.putExtra(Intent.EXTRA_TEXT, title + "," + content + ","
                                    + shareUrl + " " + tag);
                            // The stream extra is attached only when ShareInfo supplies an image
                            // URI other than Uri.EMPTY.
                            if (!imageUri.equals(Uri.EMPTY)) {
                                targeted.putExtra(Intent.EXTRA_STREAM, imageUri);
                            }
                            targeted.setPackage(info.activityInfo.packageName);
                            targeted.setClassName(info.activityInfo.packageName,
                                    info.activityInfo.name);
                            sharetargets.add(targeted);
                            break;
                        }
                    }
                    if (isFound) {
                        break;
                    }
                }
                // When no installed activity matches, the "<channel>_feature" entry is used
                // instead: if the device has that system feature, an intent is aimed at the
                // package given in "value".
                if (!isFound) {// package not found, check feature
                    LogUtil.d("ShareService", "Need Call back:" + activityName);
                    JSONObject featureObject = getFeatureObject(shareConfigJson, activityName,
                            isInternal ? 1 : 0);
                    // Missing keys default to "Unknow", which then fails the hasSystemFeature
                    // check.
                    String featureName = featureObject.optString("name", "Unknow");
                    String featureValue = featureObject.optString("value", "Unknow");
                    LogUtil.d("ShareService", "Get Feature:" + featureName + ";value:"
                            + featureValue);
                    if (getPackageManager().hasSystemFeature(featureName)) {
                        LogUtil.d("ShareService", "has feature:" + featureName);
                        Intent targeted = new Intent(Intent.ACTION_SEND);
                        targeted.setType("image/*");
                        targeted.putExtra(Intent.EXTRA_TITLE, title);
                        targeted.putExtra(Intent.EXTRA_SUBJECT, content);
                        targeted.putExtra(Intent.EXTRA_TEXT, title + "," + content + "," + shareUrl
                                + " " + tag);
                        if (!imageUri.equals(Uri.EMPTY)) {
                            targeted.putExtra(Intent.EXTRA_STREAM, imageUri);
                        }
                        targeted.setPackage(featureValue);

                        sharetargets.add(targeted);
                    }
                }
            }

            LogUtil.d("ShareService",
                    "ShareActivity:shareMore-->getShareList:" + sharetargets.size());
            // The first target becomes the chooser's main intent and is removed from the list, so
            // it does not appear twice among the initial intents.
            Intent chooser = Intent.createChooser(sharetargets.remove(0), "分享");
            if (chooser != null) {
                // CLEAR_TASK together with NEW_TASK starts the chooser in a fresh task.
                chooser.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        sharetargets.toArray(new Parcelable[] {}));
                try {
                    LogUtil.d("ShareService", "ShareActivity:shareMore-->startActivity!");
                    startActivity(chooser);
                    // The activity finishes only after a successful start; on
                    // ActivityNotFoundException only a toast is shown.
                    this.finish();
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(this, "找不到分享组件！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Returns the whole app-private file as a string in the platform default charset, or "" when
     * the file is missing or the read fails.
     */
    public String readInternalFile(Context ctx, String filename) {
        String content = "";
        File f = ctx.getFileStreamPath(filename);

        if (f != null && f.exists()) {
            try {
                FileInputStream fis = ctx.openFileInput(filename);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int len = 0;
                byte[] b = new byte[1024];
                while ((len = fis.read(b)) != -1) {
                    bos.write(b, 0, len);
                }
                bos.close();
                fis.close();
                return bos.toString();
            } catch (FileNotFoundException e) {
                LogUtil.e("", e.toString());
            } catch (IOException e) {
            }
        }
        return content;
    }

    /**
     * Returns "" for a null context, an empty name, missing resources or any read error; otherwise
     * it reads available() bytes with one read call and decodes them as UTF-8.
     */
    public String readAssetFile(Context context, String fileName) {
        String jsonString = "";
        if (context == null || TextUtils.isEmpty(fileName)) {
            return jsonString;
        }
        Resources resources = context.getResources();
        if (resources == null) {
            return jsonString;
        }
        AssetManager am = resources.getAssets();
        if (am == null) {
            return jsonString;
        }

        InputStream inputStream;
        try {
            inputStream = am.open(fileName);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            jsonString = EncodingUtils.getString(buffer, "UTF-8");
        } catch (Exception ex) {
            LogUtil.e("share", ex.toString());
        }
        return jsonString;
    }

    /**
     * Reads the "whitelist" string array; when flag is non-zero, a missing key or a parse error
     * retries once with the asset config and flag 0, which prevents further recursion.
     */
    public List<String> parseWhitelist(String jsonInfo, int flag) {
        List<String> whitelist = new ArrayList<String>();
        try {
            JSONObject config = new JSONObject(jsonInfo);
            if (config.has("whitelist")) {
                JSONArray jArray = config.optJSONArray("whitelist");
                if (jArray != null) {
                    for (int i = 0; i < jArray.length(); i++) {
                        whitelist.add(jArray.getString(i));
                    }
                }
            } else if (flag != 0) {// flag不为0，读assets
                whitelist = parseWhitelist(readAssetFile(this, "share_config.json"), 0);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            if (flag != 0) {// flag不为0读assets
                whitelist = parseWhitelist(readAssetFile(this, "share_config.json"), 0);
            }
        }
        return whitelist;
    }

    /**
     * A missing channel key gives an empty list with no fallback; a non-array value makes the
     * channel name itself the only package; a parse error with a non-zero flag retries once on the
     * asset config.
     */
    public List<String> parseChannelPackages(String jsonInfo, String channel, int flag) {
        List<String> packages = new ArrayList<String>();
        try {
            JSONObject config = new JSONObject(jsonInfo);
            if (config.has(channel)) {
                JSONArray jArray = config.optJSONArray(channel);
                if (jArray != null) {
                    for (int i = 0; i < jArray.length(); i++) {
                        packages.add(jArray.getString(i));
                    }
                } else {
                    packages.add(channel);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            if (flag != 0) {
                packages = parseChannelPackages(readAssetFile(this, "share_config.json"), channel,
                        0);
            }
        }
        return packages;
    }

    /**
     * Looks up "<channel>_feature"; when it is absent, the empty JSONObject created first is
     * returned, so optString gives the caller's defaults.
     */
    public JSONObject getFeatureObject(String jsonInfo, String channel, int flag) {
        JSONObject featureObject = new JSONObject();
        try {
            String channel_feature = channel + "_feature";
            JSONObject json = new JSONObject(jsonInfo);
            LogUtil.e("ShareService", "Get Feature Object!");
            if (json.has(channel_feature)) {
                featureObject = json.optJSONObject(channel_feature);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            if (flag != 0) {// flag不为0，读assets
                featureObject = getFeatureObject(readAssetFile(this, "share_config.json"), channel,
                        0);
            }
        }
        return featureObject;
    }

    /**
     * Turns remote share callbacks into handler Messages: 1 for a result, 2 for progress, 3 for a
     * chosen channel and 4 for a failure, so all handling runs on the thread whose looper handler
     * uses.
     */
    class ShareResultCallback extends ShareCallback {
        /**
         * Set by setChannel just before shareInfo.share and sent back unchanged in
         * onChannelSelected.
         */
        private String channel = null;

        @Override
        public void onResult(boolean isSuccessful) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = new ShareResult(isSuccessful, false, null, null);
            handler.sendMessage(msg);
        }

        @Override
        public void onResultWithInfo(boolean isSuccessful, String targetClass,
                String targetPackage) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = new ShareResult(isSuccessful, true, targetClass, targetPackage);
            handler.sendMessage(msg);

        }

        @Override
        public void onProgress(int current, int total) {
            Message msg = Message.obtain();
            msg.what = 2;
            msg.arg1 = current;
            msg.arg2 = total;
            handler.sendMessage(msg);
        }

        @Override
        public void onChannelSelected() {
            Message msg = Message.obtain();
            msg.what = 3;
            // Message type 3 makes handler run the sync share method for this channel key.
            msg.obj = channel;
            handler.sendMessage(msg);
        }

        @Override
        public void onFailure() {
            Message msg = Message.obtain();
            msg.what = 4;
            handler.sendMessage(msg);
        }

        @Override
        public void onErrorMessage(String message) {
            Message msg = Message.obtain();
            msg.what = 4;
            msg.obj = message;
            handler.sendMessage(msg);
        }

        public ShareResultCallback setChannel(String channel) {
            this.channel = channel;

            return this;
        }
    }

    /**
     * A single instance serves all channels, and its channel is overwritten by each async click.
     */
    ShareResultCallback resultCallback = new ShareResultCallback();

    @Override
    public void onCopyLinkClick() {

        String shareUrl = null;
        try {
            shareUrl = shareInfo.getUrl("copy_link");
        } catch (Exception e) {
            Log.d("ShareActivity", "", e);
            onShareError(null);
            return;
        }

        if (shareUrl == null) {
            Toast.makeText(this, R.string.share_copy_link_is_null, Toast.LENGTH_SHORT).show();
        } else {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("share content", shareUrl);
                    cm.setPrimaryClip(clip);
                } else {
                    android.text.ClipboardManager cmb = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(shareUrl);
                }
            } catch (Exception e) {
            } catch (Error e) {
            }
            Toast.makeText(this, R.string.share_copy_link_successed, Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    @Override
    public void onShareCancel() {
        showToastById(R.string.share_canceled);
        finish();
    }

    @Override
    public void onShareSuccess(Object result) {
        showToastById(R.string.share_successed);
        finish();
    }

    @Override
    public void onDialogCancel() {
        showToastById(R.string.share_canceled);
        finish();
    }

    /**
     * Shows the failure text, followed by ": message" only when the exception carries a non-empty
     * message, then finishes.
     */
    @Override
    public void onShareError(Exception error) {
        String errorMessage = null;
        if (error != null && error.getMessage() != null) {
            errorMessage = error.getMessage();
        }
        String message = getString(R.string.share_failed);
        if (!TextUtils.isEmpty(errorMessage)) {
            message += (": " + errorMessage);
        }
        showToast(message);
        finish();
    }

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ShareResult result = (ShareResult) msg.obj;
                    // Copies the back-press permission from the result of the async share.
                    canBackPress = result.isCanBackPress();
                    if (result.hasInfo()) {

                    }
                    break;
                case 2:
                    int current = msg.arg1;
                    int total = msg.arg2;
                    break;
                case 3:

                    try {
                        String channel = (String) msg.obj;
                        if ("qq".equals(channel)) {
                            shareQq();
                        } else if ("qzone".equals(channel)) {
                            shareQzone();
                        } else if ("weixintimeline".equals(channel)) {
                            shareWeixin("weixintimeline", 1);
                        } else if ("weixinfriends".equals(channel)) {
                            shareWeixin("weixinfriends", 0);
                        } else if ("weibo".equals(channel)) {
                            shareWeibo();
                        } else if ("douban".equals(channel)) {
                            shareDouban();
                        } else if ("com.android.mms".equals(channel)) {
                            shareSms();
                        } else if ("share_more".equals(channel)) {
                            shareMore();
                        } else {
                            onShareError(new Exception(getString(R.string.share_channel_is_error)));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        onShareError(e);
                    }
                    break;
                // A non-empty text becomes the exception message; otherwise onShareError shows the
                // plain failure toast.
                case 4:
                    String message = null;
                    if (msg.obj != null) {
                        message = (String) msg.obj;
                    }
                    onShareError(TextUtils.isEmpty(message) ? null : new Exception(message));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Ends SSO authorization started in shareWeibo: a failure or cancel shows a toast and
     * finishes, while success calls shareWeibo again, which now takes the authorized path unless
     * the app supports the API.
     */
    WeiboAuthListener weiboAuthListener = new WeiboAuthListener() {

        @Override
        public void onWeiboException(WeiboException exception) {
            String message = getString(R.string.share_auth_failed);
            if (exception != null && exception.getMessage() != null) {
                message += (": " + exception.getMessage());
            }
            Toast.makeText(ShareActivity.this, message, Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        public void onComplete(Bundle values) {
            try {
                // A RemoteException from reading ShareInfo during the retry becomes a share error
                // with its message.
                shareWeibo();
            } catch (RemoteException e) {
                e.printStackTrace();
                onShareError(e);
            }
        }

        @Override
        public void onCancel() {
            Toast.makeText(ShareActivity.this, R.string.share_auth_canceled, Toast.LENGTH_SHORT)
                    .show();
            finish();
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.e("share", "on Stop in ShareActivity!");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.e("share", "on Destory in ShareActivity!");
    }

}
