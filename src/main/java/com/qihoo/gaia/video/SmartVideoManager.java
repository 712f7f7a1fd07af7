/*
 * Coordinates playing a web page's video through an external player plugin as a singleton.
 * startPlay marks the manager busy, arms a 10-second timeout and shows a loading dialog; a worker
 * thread optionally pre-cracks the URL, then MSG_PLAY_NOW moves control to the main-thread
 * handler, which checks Wi-Fi, may ask the user, and resolves stream URLs on another thread. The
 * result returns as a SMART_ACTION_PLAYER_EXIT broadcast that clears busy and completes the
 * current task. queuePlay reuses the handler and dialog with the pending fields instead of a task,
 * ending in a PageOptionsEvent. attachActivity must come first, since dialogs, the receiver and
 * the resolver need the activity.
 */
package com.qihoo.gaia.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.R;
import com.qihoo.gaia._eventdefs.ViewEvents;
import com.qihoo.gaia.browser.feature.Feature_JsInject.JsInjectManager;
import com.qihoo.gaia.view.dialog.ProgressDialog;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.core.dialog.CustomDialog;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.haosou.msearchpublic.util.NetworkUtil2;
import com.qihoo.smart.videoplayer.plugin.VideoPluginManager;
import com.qihoo.smart.videoplayer.plugin.VideoUrlResolver;

import java.util.ArrayList;

/**
 * SmartVideoManager：视频管理器
 * 启动播放，播放任务进队列
 */
public class SmartVideoManager implements Handler.Callback {

    public static SmartVideoManager instance = null;
    private static volatile Object instanceLock = new Object();

    private VideoPlayTask currentTask;
    /**
     * Bound to the main looper, so loading dialogs, the network dialog and playback start run on
     * the UI thread even when messages come from worker threads.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), this);

    private Activity activity = null;
    private ProgressDialog loadingDialog = null;
    /**
     * Only initPlugin changes this; while false, startPlay fails every task immediately.
     */
    private boolean pluginReady = true;
    //是否等待播放
    private boolean pendingPlay = false;
    /**
     * queuePlay stores its source argument here, its url in pendingTitle and its title in
     * pendingSource, and all three reach PageOptionsEvent in this field order.
     */
    private String pendingUrl = "";         //页面url
    private String pendingTitle = "";       //视频播放url
    private String pendingSource = "";
    private boolean pendingCrack = false;
    private boolean pendingAd = false;
    private int pendingDuration = 1000;
    private boolean pendingSeekable = false;
    /**
     * Checked only by queuePlay; startPlay ignores it.
     */
    public boolean disabled = false;
    /**
     * Blocks overlapping startPlay calls; cleared by the timeout, pre-crack failure, the dialog's
     * cancel or no-activity path, and any exit broadcast.
     */
    private boolean busy = false;

    /**
     * Fires 10 seconds after startTimeout unless cancelTimeout removes it first; it releases busy,
     * hides loading, fails the armed task with dismiss set to true and clears it.
     */
    TimeoutRunnable timeoutTask = new TimeoutRunnable() {
        @Override
        public void run() {
            setBusy(false);
            handler.sendEmptyMessage(MSG_HIDE_LOADING);
            VideoPlayTask task = getTask();
            if (task != null) {
                task.onFailed(new Throwable("timeout"), true);
                setTask(null);
            }
        }
    };
    private static final int MSG_SHOW_LOADING = 1;      //显示loading
    private static final int MSG_HIDE_LOADING = 2;      //隐藏loading
    private static final int MSG_PLAY_NOW = 3;          //开始播放

    private SmartVideoManager() {
    }

    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case MSG_SHOW_LOADING:
                showLoading();
                break;
            case MSG_HIDE_LOADING:
                hideLoading();
                break;
            case MSG_PLAY_NOW:
                // obj is null when the message came from queuePlay; a real task also takes the
                // pending branch if a queued play is still waiting.
                VideoPlayTask task = (VideoPlayTask) msg.obj;
                //等待播放
                if (pendingPlay) {
                    //移动网络
                    if (!NetworkUtil2.isWifi(activity)) {
                        showNetworkDialog(task);
                    } else {
                        pendingPlay = false;
                        QEventBus.getEventBus().post(
                            new ViewEvents.PageOptionsEvent(
                                pendingUrl, pendingTitle, pendingSource,
                                pendingCrack, pendingAd, pendingDuration, pendingSeekable
                            ));
                    }
                } else {
                    if (!NetworkUtil2.isWifi(activity)) {
                        showNetworkDialog(task);
                    } else {
                        playNow(task);
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Synchronized so two bridge calls cannot both pass the busy check before either sets it.
     */
    public synchronized void startPlay(VideoPlayTask task) {
        //线程忙，task为null，url为空
        if (busy || task == null || TextUtils.isEmpty(task.getUrl())) {
            return;
        }

        // 插件初始化失败
        if (!pluginReady && task != null) {
            task.onFailed(new Throwable("video plugin init error"), false);
            return;
        }

        //设置忙碌，重置超时，显示loading
        setBusy(true);
        // Removing any earlier timer first means only this task can be failed by the timeout.
        cancelTimeout();
        startTimeout(task);

        handler.sendEmptyMessage(MSG_SHOW_LOADING);
        crackAndPlay(task);
    }

    /**
     * 启动破解，并执行破解成功后逻辑
     */
    public void crackAndPlay(final VideoPlayTask task) {

        // Stats recording and the plugin's pre-crack run off the caller's thread; both branches
        // end in postPlay, which hands the task back to the main handler.
        new Thread() {
            @Override
            public void run() {
                // 统计一个任务
                PlayStats.recordTask(task);

                // 需要预破解时先预破解
                if (task.needPreCrack()) {
                    preCrack(task);
                } else { //播放
                    // The timer is cancelled before the Wi-Fi check, so the 10 seconds bound only
                    // the pre-crack phase, not the dialog or URL resolution.
                    cancelTimeout();
                    postPlay(task);
                }
            }
        }.start();
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public void preCrack(final VideoPlayTask task) {

        PreCrackCallback callback = new PreCrackCallback() {
            @Override
            public void onSuccess() {
                cancelTimeout();
                postPlay(task);
            }

            @Override
            public void onFailed() {
                // Busy and the timer are cleared before reporting, so a new startPlay is accepted
                // at once and the timeout cannot fail this task a second time.
                setBusy(false);
                cancelTimeout();
                task.onFailed(new Throwable("pre crack failed"), false);
                final WebView wv = task.getWebView();
                if (wv != null) {
                    wv.post(new Runnable() {
                        @Override
                        public void run() {
                            //iframe隐藏播放按钮
                            JsInjectManager.getInstance().injectScript(wv, "javascript:(function(){var e=document.getElementById('_qihoo_yingshi_play_btn');e&&(e.style.display='none')})();");
                        }
                    });
                }
            }
        };

        // A task without a type uses the plain preCrack call; otherwise its type is passed along.
        if (TextUtils.isEmpty(task.getType())) {
            VideoPluginManager.getInstance().preCrack(activity, task.getUrl(), callback);
        } else {
            VideoPluginManager.getInstance().preCrackWithType(activity, task.getUrl(), task.getType(), callback);
        }
    }

    public void stopPlay() {
        hideLoading();
        VideoPluginManager.getInstance().stop(activity);
    }

    public void postPlay(VideoPlayTask task) {
        Message msg = Message.obtain();
        msg.what = MSG_PLAY_NOW;
        msg.obj = task;
        handler.sendMessage(msg);
    }

    public void showNetworkDialog(final VideoPlayTask task) {
        // Without an activity no dialog can be shown, so both queued and task plays are dropped
        // and busy is released.
        if (activity == null || activity.getResources() == null) {
            pendingPlay = false;
            setBusy(false);
            return;
        }
        String title = activity.getResources().getString(R.string.video_note_for_network_state);
        String message = activity.getResources().getString(R.string.video_is_continue_play_not_in_wifi);
        String positiveText = activity.getResources().getString(R.string.video_play);
        String negativeText = activity.getResources().getString(R.string.cancel);
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The same dialog serves both paths: a queued play posts its page options, a task
                // goes to playNow.
                if (pendingPlay) {
                    pendingPlay = false;
                    QEventBus.getEventBus().post(
                        new ViewEvents.PageOptionsEvent(
                            pendingUrl, pendingTitle,
                            pendingSource, pendingCrack, pendingAd,
                            pendingDuration, pendingSeekable
                        ));
                } else {
                    playNow(task);
                }
            }
        });
        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pendingPlay = false;
                setBusy(false);
                // Cancelling posts empty strings, 1000 and seekable true rather than the pending
                // values.
                QEventBus.getEventBus().post(
                    new ViewEvents.PageOptionsEvent(
                        "", "", "", false, false, 1000, true
                    ));
            }
        });
        builder.show();
    }

    public void playNow(VideoPlayTask task) {
        // launchPlayer needs the activity for the resolver and the result broadcast, so without
        // one the task fails at once.
        if (activity == null) {
            if (task != null) {
                task.onFailed(new Throwable("activity is out"), false);
            }
        } else {
            launchPlayer(task);
        }
    }

    public void queuePlay(String source, String url, String title, boolean crack, boolean ad, boolean check_3g, int streamVideoDuration, boolean seekable) {

        if (disabled) {
            return;
        }

        // Each call overwrites these fields, so a second queuePlay before the handler runs
        // replaces the first video.
        pendingPlay = true;
        pendingUrl = source;
        pendingTitle = url;
        pendingSource = title;
        pendingCrack = crack;
        pendingAd = ad;
        pendingDuration = streamVideoDuration;
        pendingSeekable = seekable;

        //需要检查网络时交给handler判断
        if (check_3g) {
            // A null task suffices: with pendingPlay set, the handler reads only the pending
            // fields.
            postPlay(null);
        } else {
            pendingPlay = false;
            QEventBus.getEventBus().post(
                new ViewEvents.PageOptionsEvent(
                    pendingUrl, pendingTitle, pendingSource,
                    pendingCrack, pendingAd, pendingDuration,
                    pendingSeekable
                ));
        }
    }

    private void launchPlayer(final VideoPlayTask task) {

        if (task != null) {
            // Stored before resolving so exitReceiver can find the task when the broadcast
            // arrives.
            setCurrentTask(task);

            final String url = task.getUrl();

            String url_type_obtain = task.getType();

            if (TextUtils.isEmpty(url_type_obtain)) {
                url_type_obtain = "other";
            }
            final String type = url_type_obtain;

            // 在线程中查询视频地址，该方法会做耗时操作
            //查询完成后广播播放结果
            new Thread() {
                @Override
                public void run() {
                    // query runs synchronously on this thread; a null result leaves the empty
                    // defaults, which count as no data.
                    String defalutCode = VideoUrlResolver.getDefaultCode(activity);
                    VideoUrlResolver.Result obtainBean = VideoUrlResolver.query(url, type, defalutCode);

                    ArrayList<String> urls_tag = new ArrayList<String>();
                    ArrayList<Integer> defalut_index = new ArrayList<Integer>();
                    String defalut_url = "";

                    if (obtainBean != null) {
                        urls_tag = obtainBean.tags;
                        defalut_url = obtainBean.defaultUrl;
                        defalut_index = obtainBean.defaultIndexes;
                    }

                    if (activity != null) {
                        //无数据返回
                        if (urls_tag.size() == 0) {
                            Intent intent = new Intent("SMART_ACTION_PLAYER_EXIT");
                            intent.putExtra("SMART_PLAY_STATE", -1);
                            activity.sendBroadcast(intent);
                        } else {
                            Intent intent = new Intent("SMART_ACTION_PLAYER_EXIT");
                            intent.putExtra("SMART_PLAY_STATE", 0);
                            activity.sendBroadcast(intent);

                            QEventBus.getEventBus().post(new ViewEvents.DownloadTaskEvent(
                                                             url, defalut_url, urls_tag, defalut_index));
                        }
                    }
                }
            }.start();
        }
    }

    private void startTimeout(VideoPlayTask task) {
        timeoutTask.setTask(task);
        handler.postDelayed(timeoutTask, 10000);
    }

    private void cancelTimeout() {
        // Also hides the loading dialog, so every path that stops the timer ends the spinner.
        handler.sendEmptyMessage(MSG_HIDE_LOADING);
        timeoutTask.setTask(null);
        handler.removeCallbacks(timeoutTask);
    }

    public void initPlugin() {
        try {
            VideoPluginManager.enabled = true;
            VideoPluginManager.getInstance().init(QihooApplication.getInstance(), "tdMkZOs/acvvLeMIwLsWlw==");
            // pluginReady reflects only whether init threw; startPlay consults it.
            pluginReady = true;
        } catch (Exception e) {
            LogUtil2.logException(e);
            pluginReady = false;
        }
    }

    private void registerExitReceiver() {
        if (activity != null) {
            activity.registerReceiver(exitReceiver, new IntentFilter("SMART_ACTION_PLAYER_EXIT"));
        }
    }

    BroadcastReceiver exitReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Busy is released on any exit broadcast, even with an unknown state or no current
            // task.
            setBusy(false);
            VideoPlayTask task = SmartVideoManager.getInstance().getCurrentTask();
            if (task != null) {
                int state;
                try {
                    // A missing extra yields 170, which matches neither branch, so the task gets
                    // no callback.
                    state = intent.getIntExtra("SMART_PLAY_STATE", 170);
                } catch (Exception e) {
                    LogUtil2.logException(e);
                    state = 0;
                }
                if (state == 0) {
                    task.onSuccess();
                } else if (state == -1) {
                    task.onFailed(new Throwable("play failed"), false);
                }
            }
        }

    };

    public void attachActivity(Activity activity) {
        this.activity = activity;
        registerExitReceiver();
    }

    public void detachActivity() {
        if (activity != null) {
            try {
                // Unregistering a receiver that was never registered throws; that is logged and
                // ignored.
                activity.unregisterReceiver(exitReceiver);
            } catch (Exception e) {
                LogUtil2.logException(e);
            }
        }
        // Later dialogs and plays then fail or are dropped through their null-activity checks.
        activity = null;
    }

    public VideoPlayTask getCurrentTask() {
        return currentTask;
    }

    public void setCurrentTask(VideoPlayTask task) {
        this.currentTask = task;
    }

    public static SmartVideoManager getInstance() {
        // The lock ensures a single instance even when bridge threads and the main thread race.
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new SmartVideoManager();
            }
        }
        return instance;
    }

    private void showLoading() {
        if (activity != null) {
            // hideLoading discards the dialog, so a new one is built after each hide.
            if (loadingDialog == null) {
                loadingDialog = new ProgressDialog(activity, false);
            }
            if (!loadingDialog.isShowing()) {
                try {
                    loadingDialog.show();
                } catch (Exception e) {
                    LogUtil2.logException(e);
                }
            }
        }
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    LogUtil2.logException(e);
                }
            }
            // Dropping the instance makes isLoading true only while a dialog exists since the last
            // hide.
            loadingDialog = null;
        }
    }

    public boolean isLoading() {
        return loadingDialog != null;
    }
}
