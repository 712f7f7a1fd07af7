/*
 * Schedules startup chores by posting delayed messages to itself and handling them as they arrive.
 * Each public post method sends one message code with a fixed delay, and handleMessage switches on
 * that code. Most cases hand their work to a new background thread, but the boot-report case runs
 * directly in handleMessage. The boot source string is shared state: setBootSource stores it, and
 * the delayed boot-report case reads it and then clears it.
 */
package com.qihoo.gaia;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.gaia.activity.SplashActivity;
import com.qihoo.gaia.browser.feature.Feature_AdFilter.AdPattern;
import com.qihoo.gaia.config.AppSettings;
import com.qihoo.gaia.task.TaskManager;
import com.qihoo.haosou._public.funccount.UrlCount;
import com.qihoo.haosou.core.floatwindow.ShortcutHelper;
import com.qihoo.haosou.msearchpublic.util.DateUtil;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.haosou.msearchpublic.util.PrefUtils;

import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Handler of delayed tasks
 */
public class DelayedTaskHandler extends Handler {

    /**
     * Message what values, each sent by one post method and matched by one case in handleMessage.
     */
    private final int codeSendStats = 1;
    private final int codeCheckUpdate = 2;
    private final int codeBootCheck = 3;
    private final int codeAppUpdate = 4;
    private final int codeBootFunction = 5;

    /**
     * Read when the boot-report message is delivered, not when it is posted, and reset to empty
     * afterwards.
     */
    private String bootSource;

    @Override
    public void handleMessage(Message msg) {
        // A null message is ignored.
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case codeBootCheck:
                new Thread() {
                    @Override
                    public void run() {
                        if (!AppSettings.isRenameApp()) {
                            // Below version 110 the shortcuts are left alone, but the rename flag
                            // is still set, so this block runs only while the flag is unset.
                            if (AppSettings.getVersionCode() >= 110) {
                                ShortcutHelper.removeShortcut("好搜探索");
                                ShortcutHelper.addShortcut(QihooApplication.getInstance().getString(R.string.app_name),
                                        R.drawable.ic_launcher, SplashActivity.class);
                            }
                            AppSettings.setRenameApp(true);
                        }
                    }
                }.start();
                break;
            case codeSendStats:
                // 延时发送url消耗流量统计
                new Thread() {
                    @Override
                    public void run() {
                        // 按10%的抽样比例发送
                        if (AppSettings.isUserExperience()) {
                            // nextInt(10) yields 0 to 9, so the count is sent on one value in ten,
                            // which is the 10% sample.
                            if (new Random().nextInt(10) == 0) {
                                UrlCount.sendUrlConsumeCount();
                            }
                        }
                        // If interrupted, the stack trace is printed and the function count below
                        // is still sent.
                        try {
                            //等待任务执行完成，最多等待10s后再发送
                            QihooApplication.getInstance().initLatch.await(10, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The ad-filter total is read and reset in one call.
                        UrlCount.sendFunctionCount("", AdPattern.get(QihooApplication.getInstance().getApplicationContext()).GetTotalCountAndClear());
                    }
                }.start();
                break;
            case codeCheckUpdate:
                new Thread() {
                    @Override
                    public void run() {
                        if (!LogUtil2.isDebug()) {
                            TaskManager.getInstance().checkUpdate();
                        }
                    }
                }.start();
                break;
            case codeAppUpdate:
                // Set by postAppUpdate as a two-element array of open type and version code.
                final String[] info = (String[]) msg.obj;
                // 异步执行应用更新
                final boolean firstInstall = msg.arg1 == 1;
                new Thread() {
                    @Override
                    public void run() {
                        // Anything other than a two-element array skips the install.
                        if (info != null && info.length == 2) {
                            com.qihoo.gaia.update.UpdateInstaller.install(info, firstInstall);
                        }
                    }
                }.start();
                break;
            case codeBootFunction:
                String today = DateUtil.getToday();
                String func_day = AppSettings.getFirstBootCountDate();
                // Reports at most once per stored date: a stored date from yesterday, or none,
                // reports and saves today; the same date skips.
                if (TextUtils.isEmpty(func_day) || !func_day.equals(today)) {
                    AppSettings.setFirstBootCountDate(today);
                    UrlCount.functionCount("boot_" + bootSource);
                }
                // Cleared whether or not a report was sent, so isBootSourceEmpty is true
                // afterwards.
                bootSource = "";
                break;
        }
    }

    /**
     * 开始延时发送流量消耗统计
     */
    public void postStatsTask() {
        sendMessageDelayed(obtainMessage(codeSendStats), 6000);
    }

    /**
     * 延时检测更新
     */
    public void postUpdateCheck() {
        // Debug builds never post; the handler case checks the same flag again before running.
        if (!LogUtil2.isDebug()) {
            sendMessageDelayed(obtainMessage(codeCheckUpdate), 10 * 1000);
        }
    }

    /**
     * 延时检测首次启动
     */
    public void postBootCheck() {
        sendMessageDelayed(obtainMessage(codeBootCheck), 2 * 1000);
    }

    /**
     * 延时检测应用更新
     */
    public void postAppUpdate() {
        // 用于判断当前检查的条件，是否需要忽略掉版本。
        boolean firstInstall = AppSettings.isFirstSetup();
        // On a first setup the stored version code is used, for example "0" when the preference is
        // unset; otherwise an empty string.
        String versionCode = firstInstall ? String.valueOf(PrefUtils.getInt2("version_code", 0)) : "";

        String[] info = {AppSettings.getOpenType(), versionCode};
        Message msg = obtainMessage(codeAppUpdate, info);
        // The flag travels in arg1 because obj already holds the info array.
        msg.arg1 = firstInstall ? 1 : 0;
        sendMessageDelayed(msg, 5 * 1000);
    }

    /**
     * 应用boot方式的函数上报
     */
    public void setBootSource(String source) {
        bootSource = source;
        // A second call within the 3 second delay overwrites the source before the first message
        // reads it.
        sendMessageDelayed(obtainMessage(codeBootFunction), 3 * 1000);
    }

    /**
     * True before any source is set and after each boot-report message clears it.
     */
    public boolean isBootSourceEmpty() {
        return TextUtils.isEmpty(bootSource);
    }
}
