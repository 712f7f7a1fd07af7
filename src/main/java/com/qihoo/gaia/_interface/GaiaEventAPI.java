/*
 * A process-wide broadcast receiver, created and registered by getInstance, that handles
 * card-image events and download-completion broadcasts. For card events it unescapes the embedded
 * http address, splits its query into parameters and opens a rebuilt image URL through
 * JsImage.openAppFromRemote. A download broadcast whose Status extra is true becomes a completed
 * DownloadBean, which is added to and saved by DownloadManager. release unregisters the receiver
 * and clears the singleton, so the next getInstance registers a new one.
 */
package com.qihoo.gaia._interface;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.qihoo.gaia.browser.feature.Feature_ImageViewPlugin.JsImage;
import com.qihoo.gaia.download.DownloadBean;
import com.qihoo.gaia.download.DownloadManager;
import com.qihoo.gaia.download.DownloadState;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

public class GaiaEventAPI extends BroadcastReceiver {
    private static GaiaEventAPI instance = null;
    /**
     * Overwritten by each constructor call and not cleared by release.
     */
    private static Context appContext = null;

    /**
     * The package check only guards the extra "download.<package>" action; registerReceiver still
     * needs a non-null context.
     */
    private GaiaEventAPI(Context context) {
        appContext = context;
        String pkgName = null;
        if(context!=null){
            pkgName = context.getPackageName();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("gaia.download.image");
        intentFilter.addAction("gaia.card.event");
        if(!TextUtils.isEmpty(pkgName)){
            intentFilter.addAction("download."+pkgName);
        }
        appContext.registerReceiver(this, intentFilter);
    }

    private void unregister() {
        if (appContext != null) {
            appContext.unregisterReceiver(this);
        }
    }
    /**
     * Later calls ignore their context until release clears the instance.
     */
    public static  GaiaEventAPI getInstance(Context context){
        if(instance==null){
            instance = new GaiaEventAPI(context);
        }
        return instance;
    }

    /**
     * Calling this twice is harmless, because the second call finds the instance null.
     */
    public static void release() {
        if(instance!=null){
            instance.unregister();
        }
        instance = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            LogUtil2.debug("ViewImage", "In Activity:Receive Message:" + context + ";name=" + appContext + ";intent.getAction()+" + intent.getAction());
            if (null != intent && null != context) {
                String pkgName = context.getPackageName();
                // Rebuilds the package-specific action the constructor registered, falling back to
                // the image action when the package name is empty.
                String action="gaia.download.image";
                if(!TextUtils.isEmpty(pkgName)){
                    action="download."+pkgName;
                }
                if (intent.getAction().equals("gaia.card.event")) {
                    String url = intent.getStringExtra("Url");
                    // Keeps the text from the last "http", dropping any outer wrapper; without
                    // "http", lastIndexOf gives -1 and substring throws, which the catch below
                    // absorbs.
                    String cardUrl = url.substring(url.lastIndexOf("http"));
                    // Undoes layered encoding of '%': "%2525" becomes "%25" after one pass and "%"
                    // after the next, before the UTF-8 decode.
                    while (cardUrl.contains("%25")) {
                        cardUrl = cardUrl.replaceAll("%25", "%");
                    }
                    // Turning '#' into '&' makes parameters after a fragment marker part of
                    // getQuery's result.
                    cardUrl = URLDecoder.decode(cardUrl, "UTF-8").replaceAll("#", "&");
                    LogUtil2.debug("ViewImage", "CARD IMAGE Event:" + url);
                    URL imageurl = new URL(cardUrl);
                    String query = imageurl.getQuery();
                    HashMap<String, String> queryMap = new HashMap<String, String>();
                    // A URL with no '?' gives a null query and throws here; for "a=1&b&c=x=y" the
                    // map gets a→"1", b→"" and c→"x", since text after a second '=' is dropped.
                    String params[] = query.split("&");
                    for (String kvpair : params) {
                        String kv[] = kvpair.split("=");
                        if (kv.length > 0 && null != kv[0]) {
                            queryMap.put(kv[0], kv.length > 1 && null != kv[1] ? kv[1] : "");
                        }
                    }
                    // A missing groupid adds the text "null", because string concatenation renders
                    // null that way.
                    String urlString = "" + queryMap.get("groupid") + ""
                            + URLEncoder.encode(queryMap.get(""), "UTF-8") + ""
                            + queryMap.get("") + "";
                    LogUtil2.debug("ViewImage", "decode url:" + urlString);
                    JsImage.openAppFromRemote(context, urlString, "");
                }else if (intent.getAction().equals(action) || intent.getAction().equals("gaia.download.image")) {
                    // Only successful downloads are recorded; a missing Status extra counts as
                    // failure.
                    boolean succeeded = intent.getBooleanExtra("Status", false);
                    if (succeeded) {
                        String dUrl = intent.getStringExtra("Url");
                        String path = intent.getStringExtra("Path");
                        String fileName = intent.getStringExtra("Name");
                        String mimeType = intent.getStringExtra("MimeType");
                        long size = intent.getLongExtra("Size",0);
                        DownloadBean downloadBean = new DownloadBean();
                        downloadBean.uuid = UUID.randomUUID();
                        downloadBean.mimeType = mimeType;
                        downloadBean.userAgent = "";
                        downloadBean.url = dUrl;
                        downloadBean.fileName = fileName;
                        // Joins directory and name with the platform separator, e.g. "/sdcard/dl"
                        // and "a.jpg" give "/sdcard/dl/a.jpg".
                        downloadBean.filePath = path + File.separator + fileName;
                        downloadBean.time = new Date();
                        downloadBean.cookies = "";
                        downloadBean.referer = "";
                        downloadBean.count = size;
                        downloadBean.downloadState = DownloadState.Complete;
                        DownloadManager.getInstance().addDownload(downloadBean);
                        DownloadManager.getInstance().saveDownload(downloadBean);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
