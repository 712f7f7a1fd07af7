/*
 * Answers WebView geolocation prompts. Origins that match an HTTPS pattern for a fixed set of
 * domains are granted at once. Any other origin gets a dialog, and its allow button grants the
 * request. init installs a web-chrome extension that carries this logic.
 */
package com.qihoo.gaia.browser.feature.Feature_LocationWithNoGDMap;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;

import com.qihoo.gaia.R;
import com.qihoo.gaia.browser.extension.Extension_WebChromeClient;
import com.qihoo.gaia.browser.feature.FeatureBase;
import com.qihoo.haosou.core.dialog.CustomDialog;

import java.util.regex.Pattern;

/**
 * 海搜等域名的https页面直接授予定位权限，其他页面弹出提示框询问用户是否同意
 */
public class Feature_LocationWithNoGDMap extends FeatureBase {

    private static final Pattern hostPattern = Pattern.compile("^https://(\\w+\\.)*(tansuo|haosou|so|leidian)\\.com/.*");

    @Override
    public void init(){

        super.init();

        setExtensionWebChromeClient(new Extension_WebChromeClient(){

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                if(hostPattern.matcher(origin).matches()) {
                    // invoke(origin, allow = true, retain = false) grants this one request without
                    // having WebView remember it.
                    callback.invoke(origin, true, false);
                }
                else {
                    // The dialog is built on the web view's context, so getWebView must return
                    // non-null here. The negative button has no listener, so declining only
                    // dismisses the dialog and never calls the callback.
                    CustomDialog.Builder dlgBuilder = new CustomDialog.Builder(getWebView().getContext());
                    dlgBuilder.setTitle(R.string.alert_location)
                            .setMessage(origin + "需要了解你的位置信息")
                            .setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callback.invoke(origin, true, false);
                                }
                            })
                            .setNegativeButton(R.string.disallow, null)
                            .show();
                }
                // The superclass hook runs on both branches: right after the grant, or while the
                // dialog is still showing.
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });
    }


}
