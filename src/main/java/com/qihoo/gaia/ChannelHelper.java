/*
 * Resolves the app's distribution channel and caches it in static fields. getChannel creates the
 * single instance on first use and, while the cached value is empty, resolves it. It tries the
 * text read from the installed APK file first, then the value stored in AppSettings, then the
 * asset default, and writes the result back to AppSettings and AppContextHolder. getDefaultChannel
 * caches the asset value on its own.
 */
package com.qihoo.gaia;

import android.text.TextUtils;

import com.qihoo.gaia.channel.ChannelReader;
import com.qihoo.gaia.config.AppSettings;
import com.qihoo.gaia.intent.ConfigLoader;
import com.qihoo.haosou._public.app.AppContextHolder;

public class ChannelHelper {
    private static ChannelHelper instance;
    private static String channel = "";
    private static String defaultChannel = "";

    private ChannelHelper() {

    }

    public static String getChannel() {
        if (instance == null) {
            instance = new ChannelHelper();
        }

        // Resolution runs again on any call that finds the cache empty, which happens when every
        // source, the default included, yields empty text.
        if (TextUtils.isEmpty(channel)) {
            instance.resolveChannel();
        }

        return channel;
    }

    public static String getDefaultChannel() {
        if (TextUtils.isEmpty(defaultChannel)) {
            defaultChannel = "GAIA_APP";
            try {
                // If reading throws, the catch puts back "GAIA_APP"; if it returns empty text, the
                // next call reads the asset again.
                defaultChannel = ConfigLoader.readAssetValue(QihooApplication.getInstance(),
                        "MSEARCH_CHANNEL",
                        "channel");
            } catch (Exception e) {
                defaultChannel = "GAIA_APP";
            }
        }

        return defaultChannel;
    }

    private void resolveChannel() {
        String defaultChannel = getDefaultChannel();
        String apkChannel = readChannelFromApk();
        if (TextUtils.isEmpty(apkChannel)) {
            apkChannel = AppSettings.getChannel();
            if (TextUtils.isEmpty(apkChannel)) {
                apkChannel = defaultChannel;
            }
        }

        channel = apkChannel;
        AppSettings.setChannel(apkChannel);
        AppContextHolder.setChannel(apkChannel);
        AppContextHolder.setDefaultChannel(apkChannel);
        // The base channel receives the asset default, while the other three targets receive the
        // resolved value.
        AppContextHolder.setBaseChannel(defaultChannel);
    }

    private String readChannelFromApk() {
        String inApkChannel = "";
        String filePath = QihooApplication.getInstance().getPackageResourcePath();
        String channelData = "";

        if (!TextUtils.isEmpty(filePath)) {
            channelData =  ChannelReader.read(filePath);
            // the channel is the text from the first "me" marker on
            String[] data = channelData.split("me");
            // Example: "xxmeabcme12" splits into "xx", "abc" and "12". The pieces after the first
            // are joined to "abc12" and prefixed with "me", giving "meabc12". Text with no "me"
            // gives a single piece and so an empty result.
            if(data != null && data.length>1){
                String first = "";
                for (int i = 1; i< data.length; i++) {
                    first += data[i];
                }
                channelData = "me" + first;
                channelData = channelData.trim();
            }
            else{
                channelData = "";
            }
        }

        if (!TextUtils.isEmpty(channelData))
        {
            inApkChannel = channelData;
        }

        return inApkChannel;
    }

}
