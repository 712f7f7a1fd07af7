/*
 * Runs the launcher's startup jobs as delayed messages on a Handler. Each schedule method posts a
 * message with its own what code after a fixed delay, and handleMessage dispatches on that code.
 * Most cases start a new thread, so network, disk and shortcut work stays off the looper thread.
 * The bootTag field links start() and the boot-count case: start() sets it before posting, and the
 * handler clears it once the message runs. initialize() queues the version report (5 s) and the
 * stats report (6 s), then reports crashes at once.
 */
package com.qihoo.gaia;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.gaia.activity.SplashActivity;
import com.qihoo.gaia.browser.feature.Feature_AdFilter.AdPattern;
import com.qihoo.gaia.config.AppSettings;
import com.qihoo.gaia.crash.CrashHandler;
import com.qihoo.gaia.task.TaskManager;
import com.qihoo.gaia.update.UpdateInstaller;
import com.qihoo.haosou._public.funccount.UrlCount;
import com.qihoo.haosou.core.util.ActivityUtil;
import com.qihoo.haosou.msearchpublic.util.DateUtil;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.haosou.msearchpublic.util.PrefUtils;

import java.util.Random;
import java.util.concurrent.TimeUnit;

public class BootHandler extends Handler {

    /**
     * These what codes are final and set from constants, which is what lets them serve as case
     * labels in handleMessage; each code must stay distinct or two jobs would share a branch.
     */
    private final int msgStats = 1;
    private final int msgUpdateCheck = 2;
    private final int msgSplash = 3;
    private final int msgVersionUpdate = 4;
    private final int msgBootCount = 5;
    
    /**
     * Suffix of the boot count name, set by start() and cleared by the boot-count case, so each
     * start() reports at most one tag.
     */
    private String bootTag;
    
    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }

        switch (msg.what) {
            case msgStats: {
                new Thread() {
                    @Override
                    public void run() {
                        //日志搜索统计
                        if(AppSettings.isUserExperience() && new Random().nextInt(10) == 0)
                            UrlCount.sendUrlConsumeCount();

                        try {
                            // Waits at most 10 seconds for application init; on timeout or
                            // interrupt it still goes on to send the count below.
                            QihooApplication.getInstance().initLatch.await(10, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        UrlCount.sendFunctionCount("", AdPattern.get(QihooApplication.getInstance().getApplicationContext()).GetTotalCountAndClear());
                    }
                }.start();
                break;
            }
            case msgUpdateCheck: {// 自动更新
                new Thread() {
                    @Override
                    public void run() {
                        if (!LogUtil2.isUpdateBlocked())
                            TaskManager.getInstance().checkUpdate();
                    }
                }.start();
                break;
            }
            case msgSplash: {
                new Thread() {
                    @Override
                    public void run() {
                        // The rename flag makes this a one-time job: it is set even when the
                        // version check fails, so the shortcut is never swapped later.
                        if (!AppSettings.isRenameApp()) {
                            int versionCode = AppSettings.getVersionCode();
                            // Only for version code 110 or higher: the shortcut named by this
                            // literal is removed and one with the app_name string and launcher
                            // icon is created.
                            if (versionCode >= 110) {// swap the launcher shortcut for one with the current app name
                                ActivityUtil.removeShortcut("\u597d\u641c\u63a2\u7d22");
                                ActivityUtil.createShortcut(QihooApplication.getInstance().getString(R.string.app_name),
                                        R.drawable.ic_launcher ,SplashActivity.class);
                            }
                            AppSettings.setRenameApp(true);
                        }
                    }
                }.start();
                break;
            }
            case msgVersionUpdate: {
                // The array and flag come from scheduleVersionUpdate; they are read here on the
                // looper thread before the worker thread starts.
                final String[] openArray = (String[]) msg.obj;
                final boolean firstInstall = msg.arg1==1;
                new Thread() {
                    @Override
                    public void run() {
                        // Accepts only the two-element array built by scheduleVersionUpdate (open
                        // type, then version string); any other shape skips the install.
                        if(openArray != null && openArray.length == 2) {
                            UpdateInstaller.install(openArray, firstInstall);
                        }
                    }
                }.start();
                break;
            }
            case msgBootCount : {//记录当天首次启动
                // Compares today's formatted date with the stored one, so the count fires once per
                // calendar day. Example: stored date is yesterday, so today's date is saved and
                // "boot_launcher" is counted; a second launch today finds equal dates and counts
                // nothing.
                String nowDate = DateUtil.formatToday();
                String countDate = AppSettings.getFirstBootCountDate();
                
                if(TextUtils.isEmpty(countDate) || !countDate.equals(nowDate)) {
                    // The date is saved before counting, so a failure in the count call still does
                    // not repeat the count that day.
                    AppSettings.setFirstBootCountDate(nowDate);
                    UrlCount.functionCount("boot_"+bootTag);
                }
                // Cleared whether or not a count was sent, so a later boot-count message without
                // start() does not reuse the old tag.
                bootTag = "";
                break;
            }
            
            default:
                break;
        }
    }

    /**
     * Startup jobs of the launcher: the stats and version reports, and the crash reports left by
     * earlier runs.
     */
    public void initialize() {
        scheduleStats();
        scheduleVersionUpdate();
        CrashHandler.getInstance().reportCrashes();
    }

    /**
     * Counts the first launch of the day, 3 seconds after the launcher starts.
     */
    public void start() {
        bootTag = "launcher";
        sendMessageDelayed(obtainMessage(msgBootCount), 3 * 1000);
    }

    // 发送消息
    public void scheduleStats() {
        Message msg = obtainMessage(msgStats);
        sendMessageDelayed(msg, 6 * 1000);
    }

    // 发送消息
    public void scheduleUpdateCheck() {
        // Checked here and again on the worker thread, so a block that begins during the 10-second
        // delay still stops the check.
        if (!LogUtil2.isUpdateBlocked()) {
            Message msg = obtainMessage(msgUpdateCheck);
            sendMessageDelayed(msg, 10 * 1000);
        }
    }

    // 发送消息
    public void scheduleSplash() {
        Message msg = obtainMessage(msgSplash);
        sendMessageDelayed(msg, 2 * 1000);
    }

    // 发送消息
    public void scheduleVersionUpdate() {
        boolean firstInstall = AppSettings.isFirstSetup();
        // The second element holds the stored version_code as text only on first setup, otherwise
        // an empty string; with no stored value it is "0".
        String[] openArray = new String[]{AppSettings.getOpenType(), (firstInstall ? String.valueOf(PrefUtils.getInt2("version_code", 0)) : "")};
        Message msg = obtainMessage(msgVersionUpdate, openArray);
        // arg1 carries the first-setup flag as 1 or 0, which the handler turns back into a
        // boolean.
        msg.arg1 = firstInstall?1:0;
        sendMessageDelayed(msg, 5 * 1000);
    }

}
