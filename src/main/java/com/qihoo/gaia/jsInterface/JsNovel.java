/*
 * JavaScript bridge for novel pages. Each call first tries to open the given app URI through
 * SchemeJumper. If that fails, it loads a reading URL, shows an add-or-cancel dialog, or starts an
 * APK download. Page loads and downloads are posted to a Handler on the main looper. The URLs sit
 * in fields shared by the bridge calls, the Handler and the dialog callback, so a later message or
 * button click uses the values from the most recent call.
 */
package com.qihoo.gaia.jsInterface;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.R;
import com.qihoo.gaia.browser.foundation.WebViewController;
import com.qihoo.gaia.favorite.DownloadController;
import com.qihoo.gaia.intent.BaseJsInterface;
import com.qihoo.haosou.core.dialog.CustomDialog;
import com.qihoo.haosou.jump.SchemeJumper;
import com.qihoo.haosou.msearchpublic.util.ApkInstaller;

public class JsNovel extends BaseJsInterface {

	/**
	 * Written by every bridge method and read later by the Handler and the dialog. A newer call
	 * overwrites the values an earlier call left.
	 */
	private String apkDownloadUrl;
	private String appUri;
	private String readUrl;

	private WebViewController webViewController;
	/**
	 * Message codes for the handler: CANCEL loads readUrl, and DOWNLOAD starts the APK download.
	 */
	private final int CANCEL = 1;
	private final int DOWNLOAD = 2;

	public JsNovel(WebViewController webViewController) {
		this.webViewController = webViewController;
	}

	public Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CANCEL:
				// An empty readUrl or a missing controller means nothing is loaded.
				if (!TextUtils.isEmpty(readUrl)
						&& webViewController != null)
					webViewController.loadUrl(readUrl);
				break;
			case DOWNLOAD:
				// The fields are read when the message is handled, not when it was posted.
				DownloadController.getInstance().startDownload(webViewController.getContext(),
						apkDownloadUrl, appUri);
				break;
			}
		}

	};

	@JavascriptInterface
	public void continueRead(String novelReadUrl, String downloadlink,
			String appurl) {
		this.readUrl = novelReadUrl;
		this.apkDownloadUrl = downloadlink;
		this.appUri = appurl;
		// Falls back to the web reader only when the app could not be opened.
		if (!openApp(appurl)) {
			handler.sendEmptyMessage(CANCEL);
		}
	}

	@JavascriptInterface
	public void add2BookShelf(String downloadlink, String appurl) {
		// Any Throwable, including one from a null controller, is swallowed, so the page's call
		// just returns.
		try {
			this.apkDownloadUrl = downloadlink;
			this.appUri = appurl;
			if (!openApp(appurl)) {
				showDialog(webViewController.getContext().getString(
						R.string.novel_add2shelf_dialog_msg), null);
			}
		} catch (Throwable e) {
		}
	}

	@JavascriptInterface
	public void cacheWholeBook(String downloadlink, String appurl) {
		try {
			this.apkDownloadUrl = downloadlink;
			this.appUri = appurl;
			if (!openApp(appurl)) {
				showDialog(webViewController.getContext().getString(
						R.string.novel_cache_dialog_msg), null);
			}
		} catch (Throwable e) {
		}
	}

	@JavascriptInterface
	public void download(String downloadlink, String appurl) {
		this.apkDownloadUrl = downloadlink;
		this.appUri = appurl;
		// The download is posted to the main looper instead of being started directly from this
		// call.
		if (!openApp(appurl))
			handler.sendEmptyMessage(DOWNLOAD);
	}

	@JavascriptInterface
	public String readerNovelReaderChapter(String chapterindex) {
		String json = null;
		try {
			// Reads a stored string named "novel_" plus the chapter index. Any failure returns
			// null to the page.
			json = ApkInstaller.readString(QihooApplication.getInstance(), "novel_" + chapterindex);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	private void showDialog(String msg, DialogInterface.OnClickListener onClickListener) {
		try {
			CustomDialog.Builder builder = new CustomDialog.Builder(
					webViewController.getContext());
			builder.setTitle(
					webViewController.getContext().getString(
							R.string.novel_dialog_title)).setMessage(msg)
					.setPositiveButton(
							webViewController.getContext().getString(
									R.string.add),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The positive button re-enters download, which tries the app
									// again before posting DOWNLOAD.
									download(apkDownloadUrl, appUri);
								}
							})
					.setNegativeButton(
							webViewController.getContext().getString(R.string.cancel),
							onClickListener).show();
		} catch (Throwable e) {
		}
	}

	public boolean openApp(String uri) {
		boolean isAppCalled = false;
		try {
			// An empty URI or any Throwable gives false, so callers take their fallback path.
			if (!TextUtils.isEmpty(uri))
				isAppCalled = new SchemeJumper().openUrl(webViewController.getContext(), uri);
		} catch (Throwable e) {
		}
		return isAppCalled;
	}
}
