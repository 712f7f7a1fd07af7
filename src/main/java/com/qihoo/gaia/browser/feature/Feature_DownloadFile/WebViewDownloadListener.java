/*
 * Single-WebView counterpart of the multi-tab download prompt. It builds the file name, size text,
 * cookies and referer for a download and shows a confirmation dialog. On confirmation it passes
 * them to DownloadHelper.downloadFile and, on success, shows the download animation in every
 * attached WebView.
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
import com.qihoo.haosou.core.dialog.CustomDialog;

public class WebViewDownloadListener implements DownloadListener {
	
	WebViewController webViewController;
	
	public WebViewDownloadListener(WebViewController webViewController) {
		this.webViewController = webViewController;
	}

	@Override
	public void onDownloadStart(final String url, final String userAgent,
			final String contentDisposition, final String mimetype,
			final long contentLength) {
		// The dialog needs getWebViewUI() for its resources and context, so the whole handler is
		// skipped when that is null.
		if (webViewController.getWebViewUI() != null){
            final String cookies = CookieManager.getInstance().getCookie(url);
			// Unlike the multi-tab listener, this one uses the raw Content-Disposition for both
			// the name and the download, with no re-decoding and no fallback referer.
			final String filename = URLUtil.guessFileName(url, contentDisposition, mimetype);
            String ref = "";
            if (webViewController != null && webViewController.getWebView() != null) {
                ref = webViewController.getWebView().getUrlWithIntercept(false);
            }
			final String length = FormatUtils.formatFileSize(contentLength);
			String message = String.format(webViewController.getWebViewUI().getResources().getString(R.string.ensure_download), filename, length);
			if (webViewController != null && webViewController.getWebViewUI() != null){
				final String referer = ref;
				CustomDialog.Builder d = new CustomDialog.Builder(webViewController.getWebViewUI().getContext());
				d.setTitle(R.string.download_file);
				d.setMessage(message);
				d.setMessageGravity(Gravity.LEFT);
				d.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
                            if (DownloadHelper.downloadFile(webViewController.getWebViewUI().getContext(), url, userAgent, contentDisposition, mimetype, contentLength, cookies, referer)) {
                                DownloadAnimController.showAll();
                            }
						}
					});
				
				// A null listener means Cancel only closes the dialog.
				d.setNegativeButton(R.string.cancel, null);
				d.show();
			}
		}
	}

}
