/*
 * Handles downloads started from the WebView by asking the user first. It gathers the cookie, a
 * guessed file name, the current page URL and a readable size, then shows a confirmation dialog,
 * and only the positive button hands everything to DownloadHelper. When the helper reports
 * success, the download animation is shown in every attached UI.
 */
package com.qihoo.gaia.browser.feature.Feature_DownloadFile;

import android.content.DialogInterface;
import android.view.Gravity;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import com.qihoo.gaia.R;
import com.qihoo.gaia.browser.foundation.WebViewController;
import com.qihoo.gaia.download.DownloadHelper;
import com.qihoo.gaia.intent.FormatUtils;
import com.qihoo.haosou.core.dialog.DialogUtil;

public class SimpleDownloadListener  implements DownloadListener{

    WebViewController controller;

    public SimpleDownloadListener(WebViewController webViewController) {
        controller = webViewController;
    }

    @Override
    public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, String mimetype, final long contentLength) {

        // Without a UI there is nothing to attach the dialog to, so the download is dropped
        // silently.
        if(controller.getWebViewUI() == null) return ;

        // The cookie is read now and kept in a final local so the dialog's click handler can pass
        // it to DownloadHelper later.
        final String cookie = CookieManager.getInstance().getCookie(url);
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
        // Stays an empty string when no WebView is available; otherwise the current page URL is
        // passed on as loginURL.
        String pageUrl = "";
        if(controller != null && controller.getWebView() != null){
            pageUrl = controller.getWebView().getUrlWithIntercept(false);
        }
        final String loginURL = pageUrl;
        String readableSize = FormatUtils.formatFileSize(contentLength);
        // The ensure_download string receives the file name and the readable size as its two
        // format arguments, in that order.
        final String message = String.format(controller.getWebViewUI().getResources().getString(R.string.ensure_download), fileName, readableSize);

        if(controller == null || controller.getWebViewUI() == null) return ;
        new DialogUtil.DialogBuilder(controller.getWebViewUI().getContext())
                .setTitle(R.string.download_file).setMessage(message).setMessageGravity(Gravity.LEFT)
                .setPositiveButton(R.string.download, new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The animation is shown only when startDownload returns true.
                        if(DownloadHelper.startDownload(controller.getWebViewUI().getContext(),url,userAgent,contentDisposition,mimetype,contentLength,cookie,loginURL)){
                            DownloadAnimController.showAll();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null).show();
    }
}
