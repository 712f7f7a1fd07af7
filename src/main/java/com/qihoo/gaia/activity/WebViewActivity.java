/*
 * Hosts one web page in an in-app browser with an optional title bar, a JavaScript bridge, a share
 * dialog and SMS code filling. onCreate sets up the WebViewController with progress, download and
 * a custom feature that installs the bridge and title handling. It then reads options from the
 * intent through onNewIntent and loads the URL. A search-hint event fills the shared ShareInfo and
 * shows the share dialog through a bound share service, binding first if needed. While the
 * activity is started, an SMS receiver pulls a four-digit code from incoming messages and hands it
 * to the page through a script call.
 */
package com.qihoo.gaia.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gaia.R;
import com.qihoo.gaia.broadcast.SMSBroadcastReceiver;
import com.qihoo.gaia.browser.extension.Extension_WebChromeClient;
import com.qihoo.gaia.browser.extension.Extension_WebViewClient;
import com.qihoo.gaia.browser.feature.FeatureBase;
import com.qihoo.gaia.browser.feature.Feature_DownloadFile.Feature_DownloadFile_Simple;
import com.qihoo.gaia.browser.feature.Feature_JsInject.JsInjectManager;
import com.qihoo.gaia.browser.feature.Feature_ProgressBar.Feature_ProgressBar;
import com.qihoo.gaia.browser.foundation.WebViewController;
import com.qihoo.gaia.browser.wrapper.SimpleWebViewWrapper;
import com.qihoo.gaia.config.AppSettings;
import com.qihoo.gaia.jsInterface.JsNovel;
import com.qihoo.gaia._eventdefs.ViewEvents;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.msearchpublic.util.BitmapUtils;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.haosou.msearchpublic.util.ShareUrlUtil;
import com.qihoo.haosou.sharecore.aidl.IShareInfo;
import com.qihoo.haosou.sharecore.aidl.IShareService;
import com.qihoo.haosou.sharecore.aidl.ShareCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebViewActivity extends BaseActivity implements View.OnClickListener{
    private WebViewController webViewController;
    private String url;
    private TextView titleText;
    private View titleLayout;
    private String title;
    /**
     * Read from the hide_title_bar extra; applied by setTitleBarHidden after onNewIntent has run.
     */
    private boolean hideTitleBar;
    /**
     * When true, titles reported by the page replace the title text.
     */
    private boolean useWebTitle = false;
    /**
     * When true, the back key first steps back through web history before closing the activity.
     */
    private boolean webViewGoBack = false; //webview 是否返回
    private boolean hideTitle = false;
    private boolean hideShopTip = false;

    private SMSBroadcastReceiver smsReceiver;
    /**
     * The leading and middle .* are greedy, so group 1 is the last four-digit run after the fixed
     * marker text. For example, a message with the marker followed by 123456 yields 3456.
     */
    private String verifyCodePattern = ".*好搜验证码.*([0-9]{4}).*";

    @Override
	public void onCreate(Bundle savedInstanceState) {
        LogUtil2.debug("yyy", "webview acitvity oncreate-------------");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_new);
        //注册eventBus
        QEventBus.getEventBus().register(this);
        // Registered on both the default bus and a bus named after this class; onDestroy
        // unregisters from both.
        QEventBus.getEventBus(WebViewActivity.class.getName()).register(this);
        webViewController = ((SimpleWebViewWrapper) findViewById(R.id.search_web)).getWebViewController();
        webViewController.addFeature(new Feature_ProgressBar());
        webViewController.addFeature(new Feature_DownloadFile_Simple());
        webViewController.addFeature(new FeatureBase() {

            @Override
            public void init() {
                try {
                    if (getWebView() != null) {
                        // Exposes JsNovel to page scripts under the name Androidnovel. Any failure
                        // is swallowed, so the page still loads without the bridge.
                        getWebView().addJavascriptInterface(new JsNovel(getWebViewController()), "Androidnovel");
                    }
                }
                catch (Throwable e){
                    //ignore
                }


                setExtensionWebChromeClient(new Extension_WebChromeClient() {
                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        if(useWebTitle) {
                            if (!TextUtils.isEmpty(title)) {
                                 // A fixed error-page title falls back to the title from the
                                 // intent.
                                 if (title.equals("找不到网页")
                                         ) {
                                    titleText.setText(WebViewActivity.this.title);
                                } else {
                                    try {
                                        // Only the text before the first underscore is shown;
                                        // "News_Site" becomes "News". A title starting with "_"
                                        // gives an empty first part and falls back to the intent
                                        // title. A title made only of underscores splits to an
                                        // empty array and leaves the text unchanged.
                                        String[] titleSpliter = title.split("_");
                                        if (titleSpliter.length > 0) {
                                            if(!TextUtils.isEmpty(titleSpliter[0])){
                                                titleText.setText(titleSpliter[0]);
                                            }else {
                                                titleText.setText(WebViewActivity.this.title);
                                            }
                                        }
                                    } catch (Exception e) {
                                        LogUtil2.error(e);
                                    }
                                }
                            }
                        }

                    }
                });
                setExtensionWebViewClient(new Extension_WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                    }

                    @Override
                    public Object shouldInterceptRequest(WebView view, String url) {
                        return super.shouldInterceptRequest(view, url);
                    }
                });
            }
        });

        titleLayout = findViewById(R.id.title_activity_layout);
        titleText = (TextView) findViewById(R.id.back);
        findViewById(R.id.back_img).setOnClickListener(this);
        //初始化 参数
        onNewIntent(getIntent());
        setTitleBarHidden(hideTitleBar);
        webViewController.loadUrl(url);
	}

    private void setTitleBarHidden(boolean hideTitleBar) {
        View titleBar = findViewById(R.id.title_bar);
        if(titleBar != null) {
            if (hideTitleBar) {
                titleBar.setVisibility(View.GONE);
            } else {
                titleBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A single ShareInfo is reused; each share event overwrites its fields.
     */
    ShareInfo shareInfo = new ShareInfo();
    private IShareService shareService = null;
    public void onEventMainThread(ViewEvents.SearchHint clickUrlEntity) {
        String title = clickUrlEntity.getTitle();
        String url = clickUrlEntity.getUrl();
        String shareUrl = clickUrlEntity.getDescription();
        String shareContent = clickUrlEntity.getTag();
        // The thumbnail is always the bundled share icon.
        Bitmap shareThumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.ic_url_share);

        // Events without a description carry no share URL and are ignored.
        if(shareUrl != null) {
            shareInfo.setShareUrl(ShareUrlUtil.addQueryParam(shareUrl, "src", "m_so_share_others"));
            shareInfo.setShareTitle(title);
            shareInfo.setShareSubtitle(url);
            shareInfo.setShareContent(shareContent);
            shareInfo.setShareThumbnail(shareThumbnail);
            if(shareService != null) {
                try {
                    shareService.showShareDialog(shareInfo, false, AppSettings.getThemeId() == 1);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    Toast.makeText(WebViewActivity.this, "打开分享失败", Toast.LENGTH_SHORT).show();
                }
            }else{
                //进行绑定
                bindService(new Intent("com.qihoo.haosou.sharecore.ShareService").setPackage(getPackageName()), shareConnection, BIND_AUTO_CREATE);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Drops any previous receiver before registering a new one, so repeated onStart calls
        // leave exactly one registered.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }
        smsReceiver = new SMSBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // The highest priority places this receiver at the front of the order for the SMS
        // broadcast.
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(smsReceiver, intentFilter);
        smsReceiver.setSmsListener(new SMSBroadcastReceiver.SmsListener() {
            @Override
            public void onSmsReceived(String messageBody) {
                if(!TextUtils.isEmpty(messageBody)){
                    Pattern pattern = Pattern
                            .compile(verifyCodePattern);
                    Matcher matcher = pattern.matcher(messageBody);
                    if (matcher.find()) {
                        String verifyCode = matcher.group(1);
                        // The code goes into a javascript: URL that calls window.fillCodeText.
                        // Group 1 holds only digits, so the quoted argument stays well formed.
                        JsInjectManager.getInstance().injectScript(webViewController.getWebView(), "javascript:window.fillCodeText('" + verifyCode + "')");
                    }
                }
            }
        });
    }

    /**
     * 进行参数的处理
     * */
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            try {
                url = intent.getStringExtra("url");
                hideTitleBar = intent.getBooleanExtra("hide_title_bar", false);
                // file: URLs, in any case and with leading spaces, are replaced by about:blank.
                // The return skips the other extras and the title setup.
                if(url!=null && url.trim().toLowerCase().startsWith("file:")) {
                    url = "about:blank";
                    return;
                }
                title = intent.getStringExtra("title");
                useWebTitle = intent.getBooleanExtra("useWebTitle", false);
                hideTitle = intent.getBooleanExtra("hideTitle", false);
                webViewGoBack = intent.getBooleanExtra("webviewGoBack", false);
                hideShopTip = intent.getBooleanExtra("hideshoptip", false);
            } catch (Exception e) {}
            titleText.setText(title);
            if (hideTitle) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, 0);
                titleLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Unbinding errors are only logged. shareService is cleared so a later share event binds
        // again.
        if (shareService != null) {
            try {
                unbindService(shareConnection);
            } catch(Exception e){
                LogUtil2.error(e);
            }
            shareService = null;
        }
        // Only pages opened with this one title get the slide-right exit; all others keep the
        // default transition.
        if ("意见反馈".equals(title)) {
            overridePendingTransition(0, R.anim.slide_right_out);
        }
    }

    @Override
	protected void onDestroy() {
        // The controller is destroyed and nulled first, so handleBackInWebView sees null
        // afterwards.
        if (webViewController != null) {
            webViewController.destroy();
            webViewController = null;
        }
        unregisterReceiver(smsReceiver);
        //反注册
        QEventBus.getEventBus().unregister(this);
        QEventBus.getEventBus(WebViewActivity.class.getName()).unregister(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
       case R.id.back_img:
           onBackPressed();
           break;
		}
	}


	private boolean handleBackInWebView(){
		boolean handle = false;
		// Web history is used only when the intent allowed it and history exists; otherwise
		// onBackPressed falls through to super and closes the activity.
		if(webViewGoBack && webViewController != null && webViewController.canGoBack()){
			webViewController.goBack();
			handle = true;
		}
		return handle;
	}

    @Override
    public void onBackPressed() {
        if(!handleBackInWebView()){
            super.onBackPressed();
        }
    }

    /**
     * Answers the share service's per-channel queries from the fields filled by onEventMainThread;
     * most methods ignore the channel argument.
     */
    class ShareInfo extends IShareInfo.ShareInfoStub {
        private String shareTitle;
        private String shareSubtitle;
        private String shareContent;
        private String shareUrl;
        private Bitmap shareThumbnail;
        private Bitmap customIcon = null;
        @Override
        public String getTitle(String s) {
            return shareTitle;
        }

        @Override
        public String getContent(String s) {
            return shareContent;
        }

        @Override
        public String getText(String s) {
            // For the "weibo" channel the URL is appended directly; subtitle "a" and URL "b" give
            // "ab".
            if("weibo".equals(s))
                return shareSubtitle + shareUrl;
            return shareSubtitle;
        }

        @Override
        public String getUrl(String s) {
            return shareUrl;
        }

        @Override
        public Bitmap getThumbnail(String s) {
            // Scales and crops shareThumbnail to 250 by 250, unless customIcon is set; returns
            // null when neither exists.
            return customIcon != null ? customIcon : (shareThumbnail != null ? BitmapUtils.scaleAndCrop(shareThumbnail, 250, 250, false) : null);
        }

        @Override
        public Bitmap getImage(String s) {
            // The full image is the uncropped thumbnail bitmap.
            return shareThumbnail;
        }

        @Override
        public void onShare(String type, final ShareCallback shareCallback) {
            Toast.makeText(WebViewActivity.this, "分享来源于: "+type, Toast.LENGTH_SHORT).show();
            // A background thread calls updateStatus with id 0, 1, 2 and 3, one second apart, then
            // onFinish after about four seconds. Any exception is printed, and onFinish is then
            // skipped.
            new Thread() {
                @Override
                public void run() {
                    int id = 0;
                    try {
                        while (true) {
                            shareCallback.updateStatus(5, id);
                            Thread.sleep(1000);
                            if(++id>3) break;
                        }
                        shareCallback.onFinish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }

        @Override
        public String getImageUrl(String s) {
            // The same fixed image URL is returned for every channel, as is the single-entry array
            // below.
            return "http://images.example/share_logo.png";
        }

        @Override
        public String[] getImageUrls(String s) {
            return new String[]{"http://images.example/share_logo.png"};
        }

        @Override
        public String getExtraText(String s) {
            return null;
        }

        @Override
        public Uri getFileUri(String s) {
            return Uri.EMPTY;
        }

        @Override
        public String[] getExtraUrls(String s) {
            return null;
        }

        @Override
        public void onClose() {

        }

        public void setShareTitle(String shareTitle) {
            this.shareTitle = shareTitle;
        }

        public void setShareSubtitle(String shareSubtitle) {
            this.shareSubtitle = shareSubtitle;
        }

        public void setShareContent(String shareContent) {
            this.shareContent = shareContent;
        }

        public void setShareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
        }

        public void setShareThumbnail(Bitmap shareThumbnail) {
            this.shareThumbnail = shareThumbnail;
        }
    }

    /**
     * On connect, the binder is wrapped and the dialog is shown at once for the pending shareInfo.
     * On disconnect shareService is cleared, so the next share event binds again.
     */
    private ServiceConnection shareConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            shareService = IShareService.ShareServiceStub.asInterface(iBinder);
            try {
                shareService.showShareDialog(shareInfo, false, AppSettings.getThemeId() == 1);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(WebViewActivity.this, "打开分享失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            shareService = null;
        }
    };
}
