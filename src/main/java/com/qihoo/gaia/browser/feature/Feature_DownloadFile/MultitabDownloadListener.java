/*
 * Handles a download started in a multi-tab WebView. It repairs the Content-Disposition encoding
 * on old platforms and works out the file name, size text, cookies and referer. It then shows a
 * confirmation dialog, or a redownload prompt if DownloadManager already has a finished download
 * for the URL. Confirming hands everything to DownloadHelper.downloadFile and, on success, shows
 * the download animation in every attached WebView. Both branches also post ViewEvents.ErrorEvent
 * and schedule closing the current tab when it holds no page or only about:blank.
 */
package com.qihoo.gaia.browser.feature.Feature_DownloadFile;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebBackForwardList;

import com.qihoo.gaia.R;
import com.qihoo.gaia._eventdefs.ApplicationEvents;
import com.qihoo.gaia._eventdefs.ViewEvents;
import com.qihoo.gaia.browser.multitab.MultitabWebview;
import com.qihoo.gaia.browser.multitab.MultitabWebviewManager;
import com.qihoo.gaia.download.DownloadHelper;
import com.qihoo.gaia.download.DownloadManager;
import com.qihoo.gaia.intent.FormatUtils;
import com.qihoo.gaia.view.download.DownloadUrl;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.core.dialog.CustomDialog;

import java.io.UnsupportedEncodingException;

public class MultitabDownloadListener implements DownloadListener {
	
	MultitabWebview tab;
	
	public MultitabDownloadListener(MultitabWebview tab) {
		this.tab = tab;
	}

	@Override
	public void onDownloadStart(final String url, final String userAgent,
			final String contentDisposition, final String mimetype,
			final long contentLength) {
        String cd = contentDisposition;
		// Below Honeycomb the header string may hold UTF-8 bytes read as ISO-8859-1. If the string
		// round-trips through ISO-8859-1 unchanged, every char fits in one byte, so those bytes
		// are decoded again as UTF-8. On an encoding failure cd keeps the raw header.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && contentDisposition != null) {
			try {
				byte[] bytes = contentDisposition.getBytes("iso-8859-1");
				if (contentDisposition.equals(new String(bytes, "iso-8859-1"))) {
					cd = new String(bytes,"utf-8");
				}
			} catch (UnsupportedEncodingException e) {  }
		}
		final String disposition = cd;
		final String filename = URLUtil.guessFileName(url, cd, mimetype);
		String length = FormatUtils.formatFileSize(contentLength);
		// The file name is URI-decoded only for this message; downloadFile still receives the raw
		// url and disposition.
		String message = String.format(tab.getWebViewUI().getResources().getString(R.string.ensure_download), Uri.decode(filename), length);
		final String cookies = CookieManager.getInstance().getCookie(url);

        String ref = "";
        if (tab != null && tab.getWebView() != null) {
            // The referer is first the tab's own URL read with getUrlWithIntercept(false). When
            // that is empty or about:blank, the current tab's URL is used instead, and it stays
            // unchanged if there is no current tab.
            ref = tab.getWebView().getUrlWithIntercept(false);
        }
        if (TextUtils.isEmpty(ref) || "about:blank".equals(ref)) {
            MultitabWebview mTab = MultitabWebviewManager.getInstance().getCurrentTab();
            if (mTab != null) {
                ref = mTab.getUrl();
            }
        }
        final String referer = ref;

        DownloadUrl dl = null;
        // A URL that DownloadUrl cannot parse ends the method without showing any dialog.
        try {
            dl = new DownloadUrl(url);
        } catch (Exception e) {
            return;
        }
        // 如果已经下载过这个地址，则提示用户是否重新下载
        String _url = dl.toString();
        if (DownloadManager.getInstance().findFinishedDownload(_url) != null) {
            String redownloadMessage = tab.getWebViewUI().getResources().getString(R.string.ensure_redownload);
            new CustomDialog.Builder(tab.getWebViewUI().getContext())
                    .setTitle(R.string.download_file)
                    .setMessage(redownloadMessage)
                    .setMessageGravity(Gravity.LEFT)
                    .setPositiveButton(R.string.view_it, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            QEventBus.getEventBus().post(new ApplicationEvents.VisibilityEvent(false));
                        }
                    })
                    .setNegativeButton(R.string.download_again, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (DownloadHelper.downloadFile(tab.getWebViewUI().getContext(), url, userAgent, disposition, mimetype, contentLength, cookies, referer)) {
                                DownloadAnimController.showAll();
                                QEventBus.getEventBus().post(new ViewEvents.ErrorEvent());
                            }
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            QEventBus.getEventBus().post(new ViewEvents.ErrorEvent());
                        }
                    })
                    .show();
            // The ErrorEvent is posted as soon as the dialog is shown and again on button clicks
            // and on dismiss, so listeners can receive it more than once per download.
            QEventBus.getEventBus().post(new ViewEvents.ErrorEvent());
            closeBlankTab(MultitabWebviewManager.getInstance().getCurrentTab());
        } else {
            CustomDialog.Builder d = new CustomDialog.Builder(tab.getWebViewUI().getContext())
                    .setTitle(R.string.download_file)
                    .setMessage(message)
                    .setMessageGravity(Gravity.LEFT)
                    .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (DownloadHelper.downloadFile(tab.getWebViewUI().getContext(), url, userAgent, disposition, mimetype, contentLength, cookies, referer)) {
                                DownloadAnimController.showAll();
                                QEventBus.getEventBus().post(new ViewEvents.ErrorEvent());
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 用户取消下载
                            QEventBus.getEventBus().post(new ViewEvents.ErrorEvent());
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            QEventBus.getEventBus().post(new ViewEvents.ErrorEvent());
                        }
                    });
            d.show();
            QEventBus.getEventBus().post(new ViewEvents.ErrorEvent());
            closeBlankTab(MultitabWebviewManager.getInstance().getCurrentTab());
        }


	}

    /**
     * Acts only when the tab's history is empty or its current entry is about:blank. The close is
     * posted to a Handler, so it runs after the current callback returns and re-reads the current
     * tab index at that moment; a negative index skips the close.
     */
    private void closeBlankTab(MultitabWebview t) {
        if (t == null || t.getWebView() == null)
            return;
        final WebBackForwardList bfl = t.getWebView().copyBackForwardList();
        if (bfl != null) {
            // Because of the short-circuit, getCurrentItem is read only when the list is
            // non-empty.
            if (bfl.getSize() == 0 || "about:blank".equals(bfl.getCurrentItem().getUrl())) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        int idx = MultitabWebviewManager.getInstance().getCurrentTabIndex();
                        if (idx >= 0) {
                            MultitabWebviewManager.getInstance().closeTabAt(idx);
                        }
                    }
                });
            }
        }
    }
}
