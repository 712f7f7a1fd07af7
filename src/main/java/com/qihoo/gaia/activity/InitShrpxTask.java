/*
 * Runs on a background worker and, only when a network is available, prepares the native
 * traffic-saving library and its settings. It makes sure libshrpx.so exists under the app's files
 * directory, copying it from assets if absent, then loads it. It then configures SettingsStore:
 * enabled flag cleared, verify id stored, and a host list built from two fixed entries plus the
 * save-flow blacklist in the app's MsoConfig. After the verify id is applied and a one-second
 * pause, the WebView proxy is switched on when it is available and ProxySettings is enabled.
 */
package com.qihoo.gaia.activity;

import android.content.Context;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.bean.MsoConfig;
import com.qihoo.gaia.intent.ConfigLoader;
import com.qihoo.gaia.intent.WebViewProxyHelper;
import com.qihoo.gaia.settings.ProxySettings;
import com.qihoo.gaia.shrpx_api.SettingsStore;
import com.qihoo.gaia.shrpx_api.SpdyDriverHolder;
import com.qihoo.gaia.shrpx_api.SpdyDriverStandIn;
import com.qihoo.gaia.shrpx_api.WebpSavingApi;
import com.qihoo.haosou.c.LogUtil2;
import com.qihoo.haosou.core.BackgroundTask;
import com.qihoo.haosou.msearchpublic.util.DeviceUtils;
import com.qihoo.haosou.msearchpublic.util.Log;
import com.qihoo.haosou.msearchpublic.util.NetworkUtil2;

import java.io.File;

/**
 * 节省流量的类
 */
public class InitShrpxTask extends BackgroundTask<Void, Void, Void> {

    /**
     * Used for the network check, the files directory and the settings singletons; WebpSavingApi
     * gets the application context from it instead.
     */
    private Context context;
    private final String tag = "InitShrpxTask";

    public InitShrpxTask(Context ctx) {
        this.context = ctx;
    }

    /**
     * The lock is this task object, so two separate InitShrpxTask instances can still run this at
     * the same time. With no network nothing is set up here, and this method does not retry.
     */
    public synchronized void initShrpx() {
        if (!NetworkUtil2.isNetworkAvailable(context)) {
            // 未检测到网络, 则暂不初始化shrpx.
            return;
        }
        String dstPath = null;
        // The relative part equals the asset name passed to the copier, so the copy lands exactly
        // at dstPath.
        dstPath = context.getFilesDir() + "/library/armeabi/libshrpx.so";
        // A file already present is reused as is and never compared with the asset.
        if (!new File(dstPath).exists()) {
            ConfigLoader.AssetCopier.copyAssetToFiles(context, "library/armeabi/libshrpx.so");
        }
        try {
            // A load failure is logged, the stand-in driver takes the native one's place, and the
            // settings below are still applied.
            System.load(dstPath);
        } catch (UnsatisfiedLinkError e) {
            LogUtil2.errorAtCaller("libshrpx.so load failed");
            e.printStackTrace();
            SpdyDriverHolder.driver = new SpdyDriverStandIn();
        }
        SettingsStore settingsStore = SettingsStore.getInstance(this.context);
        // The enabled flag is cleared here and nothing in this method sets it again.
        settingsStore.setEnabled(false);
        settingsStore.setVerifyId(DeviceUtils.getVerifyId(context));
        WebpSavingApi webpApi = new WebpSavingApi(this.context.getApplicationContext(), true);
        webpApi.execute();
        settingsStore.addHost("m.search.example");
        settingsStore.addHost("www.fun.tv/vplay/");

        //add hosts from the blacklist of the mso config.
        MsoConfig msoConfig = QihooApplication.getInstance().getMsoConfig();
        // A missing config, save-flow section or blacklist leaves only the two fixed hosts.
        if (msoConfig != null) {
            MsoConfig.SaveFlow saveFlow = msoConfig.getSave_flow();
            if (saveFlow != null && saveFlow.getBlackList() != null) {
                String[] blackList = saveFlow.getBlackList();
                for (String url : blackList) {
                    settingsStore.addHost(url);
                }
            }
        }

        // Reads back the id stored by setVerifyId above, so that call must come first.
        settingsStore.applyVerifyId(settingsStore.getVerifyId());
        try {
            // The pause blocks only the worker thread; if it is interrupted, the proxy step is
            // skipped and only a log line is left.
            Thread.sleep(1000);
            if (WebViewProxyHelper.isProxyAvailable(context) && ProxySettings.getInstance(this.context).isEnabled()) {
                WebViewProxyHelper.setProxyEnabled(context, true);
            }
        } catch (InterruptedException e) {
            Log.e(tag, e.toString());
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The task produces no result value; all its effects are in the settings and proxy calls.
        initShrpx();
        return null;
    }
}
