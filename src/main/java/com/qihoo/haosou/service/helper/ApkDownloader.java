/*
 * A lazily created singleton that joins the event bus when built. release leaves the bus and
 * clears the instance, so the next getInstance builds and registers a new one. Check results
 * arrive as events that set the url startDownload reads.
 */
package com.qihoo.haosou.service.helper;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.gaia._eventdefs.ApplicationEvents;
import com.qihoo.gaia.download.DownloadBean;
import com.qihoo.gaia.download.DownloadManager;
import com.qihoo.gaia.update.UpdateChecker;
import com.qihoo.haosou._public.eventbus.QEventBus;

/**
 * The push service's update check and apk download. A check runs UpdateChecker off the main
 * thread: from a start command (0) at most once a day, from a control push (1) at once. The apk
 * url of the last check that found a new version is kept, and startDownload downloads it.
 */
public class ApkDownloader {
	private static ApkDownloader instance = null;
	private String apkUrl = null;

	private ApkDownloader() {
		QEventBus.getEventBus().register(this);
	}

	public static synchronized ApkDownloader getInstance(Context context) {
		if (instance == null) {
			instance = new ApkDownloader();
		}
		return instance;
	}

	/**
	 * Any fromWhere other than 0 takes the checkNow path. Each call starts its own thread, so
	 * overlapping checks run side by side.
	 */
	public void checkUpdate(final int fromWhere) {
		new Thread("ApkDownloader") {
			@Override
			public void run() {
				UpdateChecker checker = new UpdateChecker();
				if (fromWhere == 0) {
					checker.check();
				} else {
					checker.checkNow();
				}
			}
		}.start();
	}

	/**
	 * Only a new-update result that carries data replaces the url; every other result keeps the
	 * last url found.
	 */
	public void onEventBackgroundThread(ApplicationEvents.ActivityResultEvent event) {
		if (event.resultCode == UpdateChecker.RESULT_NEW_UPDATE && event.resultData != null) {
			apkUrl = event.resultData.getStringExtra("url");
		}
	}

	/** Does nothing until a check has found a new version. */
	public void startDownload() {
		// The url is read once into a local, so the empty check and the download use the same
		// value.
		String url = apkUrl;
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// The last path segment names the file, so ".../a/b.apk" gives "b.apk"; a url with no path
		// falls back to update.apk.
		String name = Uri.parse(url).getLastPathSegment();
		DownloadManager manager = DownloadManager.getInstance();
		DownloadBean bean = manager.createDownloadBean("application/vnd.android.package-archive", null, url,
				TextUtils.isEmpty(name) ? "update.apk" : name, null, null);
		manager.startDownload(bean);
	}

	public void release() {
		QEventBus.getEventBus().unregister(this);
		synchronized (ApkDownloader.class) {
			instance = null;
		}
	}
}
