/*
 * Runs downloads in the background when sent a command intent and reports their progress by
 * broadcast. onStartCommand looks up an unfinished DownloadBean in the shared DownloadManager by
 * the id in "param_data" and passes it to startDownload. startDownload attaches a callback that
 * updates the bean's state, count, speed and file name, sends a "gaia_brocast_download" broadcast
 * carrying the bean at each stage, and saves the bean through the manager. All downloads are saved
 * when the service is destroyed.
 */
package com.qihoo.gaia.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.text.TextUtils;

import com.qihoo.gaia.config.AppSettings;
import com.qihoo.gaia.favorite.DownloadPathManager;
import com.qihoo.haosou.core.http.DownloadCallback;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.io.File;

public class DownloadService extends Service {

    /**
     * The process-wide DownloadManager instance, taken in onCreate; commands and callbacks use it
     * to find and save beans.
     */
    public DownloadManager downloadManager;


    @Override
    public IBinder onBind(Intent intent) {
        // Only started with intents; binding is not supported.
        return null;
    }

    @Override
    public void onCreate() {
        downloadManager = DownloadManager.getInstance();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        downloadManager.saveAllDownloads();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            //接受命令
            if (intent != null && intent.getExtras() != null) {
                // Only "start_download" and "restart_download" do anything; "pause_download" is
                // matched but does nothing, and any exception while reading the extras is caught
                // and ignored.
                String command = intent.getExtras().getString("download_command");
                //传入所需参数
                if (command.equals("start_download") || command.equals("restart_download")) {
                    String hashedUrl;
                    hashedUrl = intent.getExtras().getString("param_data");
                    if (!TextUtils.isEmpty(hashedUrl)) {
                        DownloadBean mBean = downloadManager.findUnfinishedDownload(hashedUrl);
                        if (mBean != null) {
                            startDownload(mBean);
                        }
                    }
                } else if (command.equals("pause_download")) {
                }
            }
        } catch (Exception e) {
        }
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * The callback mutates the bean passed in, so the manager's copy shows each state change.
     */
    private void startDownload(final DownloadBean bean) {
        DownloadCallback<File> downloadHander = new DownloadCallback<File>() {
            // Progress at the previous onLoading call, used to work out speed from the bytes
            // gained since then.
            long lastDownloaded = bean.current;
            @Override
            public void onStart() {
                bean.downloadState = DownloadState.Pending;
                Intent intent = new Intent("gaia_brocast_download");
                intent.putExtra("gaia_conmmand_download", "gaia_start_download");
                intent.putExtra("gaia_id_bean", bean);
                sendBroadcast(intent);
                LogUtil2.debug("downlaod start");
                super.onStart();
            }

            @Override
            public void onLoading(long count, long current, long interval) {
                bean.count = count;
                bean.current = current;

                long realInterval = interval;
                if(interval < 0){
                    realInterval = getProgressInterval();
                }

                bean.speed = (long) (((float)(current - lastDownloaded) / realInterval) * 1000);
                lastDownloaded = current;
                bean.downloadState = DownloadState.Progress;
                Intent intent = new Intent("gaia_brocast_download");
                intent.putExtra("gaia_conmmand_download", "gaia_loading_download");
                intent.putExtra("gaia_id_bean", bean);
                sendBroadcast(intent);
                DownloadManager.getInstance().saveDownload(bean);
                super.onLoading(count, current, realInterval);
            }

            @Override
            public void onSuccess(File file) {
                bean.downloadState = DownloadState.Complete;
                downloadManager.addDownloadIfAbsent(bean);
                if (!bean.fileName.endsWith(".apk")) {
                    downloadManager.setRunning(true);
                }
                Intent intent = new Intent("gaia_brocast_download");
                intent.putExtra("gaia_conmmand_download", "gaia_success_download");
                intent.putExtra("gaia_id_bean", bean);
                sendBroadcast(intent);
                downloadManager.saveAllDownloads();
            }

            @Override
            public void onFailure(Throwable t, int errorCode, String strMsg) {
                Intent intent = new Intent("gaia_brocast_download");
                intent.putExtra("gaia_conmmand_download", "gaia_stop_download");
                intent.putExtra("gaia_id_bean", bean);
                bean.downloadState = DownloadState.Error;
                LogUtil2.debug("onFailure = " + strMsg);
                if (!DownloadPathManager.isInExternalStorage(bean.filePath)
                        && !DownloadPathManager.isPathMounted(bean.filePath)) {
                    bean.downloadState = DownloadState.Error;
                }
                try{
                    ConnectivityManager manager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                    if (networkInfo != null && networkInfo.isAvailable()
                            && networkInfo.isConnected()) {
                        switch (networkInfo.getType()){
                            case ConnectivityManager.TYPE_WIFI:
                                break;
                            default:
                                bean.downloadState = DownloadState.Pause;
                                break;
                        }
                    }else{
                        bean.downloadState = DownloadState.Pause;
                    }
                }catch (Throwable tr){

                }
                if (!TextUtils.isEmpty(strMsg)) {
                    if (strMsg.contains("416")) { //断点下载类型错误或文件大小改变
                        bean.downloadState = DownloadState.Complete;
                    } else if (strMsg.contains("user stop download thread")) {
                        bean.downloadState = DownloadState.Pause;
                    } else if (strMsg.contains("ETIMEDOUT")) {
                        bean.downloadState = DownloadState.Pause;
                    }
                }
                sendBroadcast(intent);
                AppSettings.createDirs();
                super.onFailure(t, errorCode, strMsg);
            }

            @Override
            public void onRename(String name) {
                File fileNew = new File(name);
                if (fileNew.getName() != bean.fileName) {
                    bean.fileName = fileNew.getName();
                    bean.filePath = name;
                }
                Intent intent = new Intent("gaia_brocast_download");
                intent.putExtra("gaia_conmmand_download", "gaia_rename_download");
                intent.putExtra("gaia_id_bean", bean);
                sendBroadcast(intent);

                DownloadManager.getInstance().saveDownload(bean);
                super.onRename(name);
            }
        };
        // A new HTTP task starts only when the bean has no handler or its handler is not running,
        // so a second start while downloading does nothing.
        if (bean.downloadHandler == null || (bean.downloadHandler != null && !bean.downloadHandler.isRunning())) {
            HttpDownloadTask task = new HttpDownloadTask();
            bean.downloadHandler = task.download(bean.url, bean.cookies,
                    bean.filePath, bean.referer, downloadHander);
        }
    }
}
