/*
 * An activity styled as a download pop-up that reads url, name, type and size extras and asks the
 * user to confirm a download. If DownloadManager already has a finished download for the URL's
 * DownloadUrl form, the dialog offers to view it or download again; otherwise it offers to
 * download or cancel. A confirmed download goes through DownloadHelper.downloadFileNamed with the
 * WebView cookie for the URL, then shows the download animation and finishes the activity.
 * ViewEvents.ErrorEvent is posted on many paths, including once right after the dialog is shown.
 */
package com.qihoo.gaia._interface;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.webkit.CookieManager;

import com.qihoo.gaia.R;
import com.qihoo.gaia._eventdefs.ApplicationEvents;
import com.qihoo.gaia._eventdefs.ViewEvents;
import com.qihoo.gaia.activity.BaseActivity;
import com.qihoo.gaia.browser.feature.Feature_DownloadFile.DownloadAnimController;
import com.qihoo.gaia.download.DownloadHelper;
import com.qihoo.gaia.download.DownloadManager;
import com.qihoo.gaia.intent.FormatUtils;
import com.qihoo.gaia.view.download.DownloadUrl;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.core.dialog.CustomDialog;

public class GaiaEventActivity  extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            setTheme(R.style.DownloadPopUp);
            Intent intent = getIntent();
            String url = intent.getStringExtra("url");
            String name = intent.getStringExtra("name");
            String type = intent.getStringExtra("type");
            // A missing size extra defaults to 0, which is what formatFileSize then shows.
            long size = intent.getLongExtra("size",0);
            this.showDownloadDialog(url,name,type,size);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public  void showDownloadDialog(final String url, final String name, final String type, final long size){
        String totalSize = FormatUtils.formatFileSize(size);
        // The name is URI-decoded only for display; downloadFileNamed receives the raw name.
        String alert = String.format(getResources().getString(R.string.ensure_download), Uri.decode(name), totalSize);
        // Read once before the dialog, so both download buttons send the same cookie value.
        final String cookie = CookieManager.getInstance().getCookie(url);
        DownloadUrl mUrl = null;
        // If DownloadUrl rejects the URL, the method returns with no dialog and no event, and the
        // activity stays open with nothing shown.
        try {
             mUrl = new DownloadUrl(url);
        } catch (Exception e) {
            return;
        }
        // The lookup uses the DownloadUrl string form, while the download itself is started with
        // the raw url.
        if (DownloadManager.getInstance().findFinishedDownload(mUrl.toString()) != null) {//判断是否下载过
            alert = getResources().getString(R.string.ensure_redownload);
            CustomDialog.Builder builder = new  CustomDialog.Builder(this);
            // The back key finishes the activity but returns false, so the dialog still gets its
            // own handling of the key.
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        finish();
                    }
                    return false;
                }
            });
            builder.setTitle(R.string.download_file).setMessage(alert).setGravity(Gravity.LEFT)
                    .setPositiveButton(R.string.view_it,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Choosing to view posts a VisibilityEvent(false) instead of
                                    // starting a download.
                                    QEventBus.getEventBus().post(new ApplicationEvents.VisibilityEvent(false));
                                    finish();
                                }
                            }).setNegativeButton(R.string.download_again, new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which){
                    // If downloadFileNamed returns false, nothing is posted and the activity is
                    // not finished; url is passed both as the source and as the last argument.
                    if (DownloadHelper.downloadFileNamed(GaiaEventActivity.this, url, name, type, size,
                            cookie, url)) {
                        DownloadAnimController.showAll();
                        QEventBus.getEventBus().post(new ViewEvents.ErrorEvent());
                        finish();
                    }
                }
            }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Runs on every dismissal, in addition to any post made by a button handler.
                    QEventBus.getEventBus().post(new ViewEvents.ErrorEvent());

                }
            }).show();
        }else {
            CustomDialog.Builder builder = new  CustomDialog.Builder(this);
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        finish();
                    }
                    return false;
                }
            });
            builder.setTitle(R.string.download_file).setMessage(alert).setGravity(Gravity.LEFT)
                    .setPositiveButton(R.string.download,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    if (DownloadHelper.downloadFileNamed(GaiaEventActivity.this, url, name, type, size,
                                            cookie, url)) {
                                        DownloadAnimController.showAll();
                                        QEventBus.getEventBus().post(new ViewEvents.ErrorEvent());
                                        finish();
                                    }
                                }
                            })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            QEventBus.getEventBus().post(new ViewEvents.ErrorEvent());
                            finish();
                        }
                    }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    QEventBus.getEventBus().post(new ViewEvents.ErrorEvent());
                }
            }).show();
        }
        // Runs as soon as show() returns, before the user picks anything, so each call that
        // reaches a dialog posts at least one ErrorEvent right away.
        QEventBus.getEventBus().post(new ViewEvents.ErrorEvent());
    }
}
