/*
 * Handles two download broadcasts. The openfile action opens a finished file with an ACTION_VIEW
 * intent typed by ApkInstaller.getMimeType, and falls back to BrowserActivity with the download
 * flag. The gaia_brocast_download action carries a DownloadBean and a command string that selects
 * start, success, delete or stop handling. These branches update DownloadDatabase, show toasts and
 * post notifications. Tapping the success notification sends an openfile broadcast back to the
 * first branch.
 */
package com.qihoo.gaia.broadcast;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.R;
import com.qihoo.gaia.activity.BrowserActivity;
import com.qihoo.gaia.browser.feature.Feature_DownloadFile.DownloadAnimController;
import com.qihoo.gaia.download.DownloadBean;
import com.qihoo.gaia.download.DownloadDatabase;
import com.qihoo.gaia.download.DownloadState;
import com.qihoo.gaia.intent.IntentBuilder;
import com.qihoo.gaia.notification.NotificationBuilder;
import com.qihoo.haosou.msearchpublic.util.ApkInstaller;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.io.File;
import java.util.List;

/**
 * onReceive is fully replaced and super is never called, so BrowserReceiver's url and query
 * launching does not run here.
 */
public class DownloadBrocastReceiver extends BrowserReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (intent == null || intent.getAction() == null)
			return;

		if ("com.qihoo.gaia.download.openfile".equals(intent.getAction())) {
			String path = intent.getStringExtra("filePath");
			try {
				File f = new File(path);
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.fromFile(f), ApkInstaller.getMimeType(f));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				context.startActivity(i);
			} catch (Exception e) {
				// Reached when the path is null, no activity handles the type, or the start fails;
				// the inner catch keeps a failing fallback from leaving the receiver.
				try {
					new IntentBuilder(context).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
							.setTargetClass(BrowserActivity.class).putExtra("isDownloadIntent", "1").start();
				} catch (Throwable e1) {

				}
			}
		} else if ("gaia_brocast_download".equals(intent.getAction())) {
			DownloadBean bean;
			String doStr;
			try {
				bean = intent.getParcelableExtra("gaia_id_bean");
				if(bean == null)
					return;
				doStr = intent.getStringExtra("gaia_conmmand_download");
			} catch (Exception e) {
				return;
			}
			if (doStr.equals("gaia_start_download")) {
				Toast.makeText(context, context.getString(R.string.download_file_start), Toast.LENGTH_SHORT).show();
				LogUtil2.log("start download");
				try {
					DownloadDatabase.getInstance(QihooApplication.getInstance()).add(bean);
				} catch (Exception e2) {

				}
			} else if (doStr.equals("gaia_success_download")) {
				Toast.makeText(context, context.getString(R.string.download_file_complete, bean.fileName), Toast.LENGTH_SHORT)
						.show();
				DownloadAnimController.hideAll();

				// .apk files are removed from the download database and get no completion
				// notification; other files get one that reopens the file when tapped.
				if (bean.fileName.endsWith(".apk")) {
					try {
						DownloadDatabase.getInstance(QihooApplication.getInstance()).delete(bean);
					} catch (Exception e1) {

					}
				} else {
					String title = bean.fileName;
					// The url hash is both notification id and request code, and the stop branch
					// derives the same value, so each url keeps one id across both notifications.
					int id = bean.url.hashCode();

					Intent it = new Intent("com.qihoo.gaia.download.openfile");
					it.putExtra("filePath", bean.filePath);

					PendingIntent contentIntent = PendingIntent.getBroadcast(context, id, it, 0);
					ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
					// No task is listed when the app has none left (and under Robolectric).
					List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
					ComponentName cn = tasks.isEmpty() ? null : tasks.get(0).topActivity;

					NotificationBuilder builder = new NotificationBuilder(context).setTitle(title)
							.setText(context.getString(R.string.download_complete)).setId(id).setContentIntent(contentIntent);
					if (!ApkInstaller.isInstallable(bean.fileName)) {
						// Sound is added only for files ApkInstaller cannot install, and only when
						// no task is listed or the top activity belongs to another package, so a
						// download that finishes while this app is in front stays silent.
						if (cn == null || !cn.getPackageName().equals(context.getPackageName())) {
							builder.setDefaults(Notification.DEFAULT_SOUND);
						}
					}
					builder.show();
				}

				// Runs for every completed file after the notification step: installable files are
				// handed to install, and .apk names are also passed to scanFile.
				if (ApkInstaller.isInstallable(bean.fileName))
					ApkInstaller.install(context, bean.filePath);
				if (bean.fileName.endsWith(".apk"))
					ApkInstaller.scanFile(context, bean.filePath);
			} else if (doStr.equals("gaia_delete_download")) {
				try {
					DownloadDatabase.getInstance(QihooApplication.getInstance()).delete(bean);
				} catch (Exception e) {

				}
			} else if (doStr.equals("gaia_stop_download")) {
				int id = bean.url.hashCode();
				String tips = context.getString(R.string.download_paused);
				if (bean.downloadState == DownloadState.Error) {
					tips = context.getString(R.string.download_error);
				}

				Intent i = new Intent(context, BrowserActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				i.putExtra("isDownloadIntent", true);
				// FLAG_UPDATE_CURRENT overwrites the extras of an existing PendingIntent with this
				// request code, and SINGLE_TOP lets a BrowserActivity already on top receive the
				// intent.
				PendingIntent pending = PendingIntent.getActivity(context, id, i, PendingIntent.FLAG_UPDATE_CURRENT);

				NotificationBuilder builder = new NotificationBuilder(context).setTitle(bean.fileName).setText(tips).setId(id)
						.setContentIntent(pending);

				builder.show();
			}
		}
	}
}
