/*
 * Collects up to three network diagnosis results for slow or failed loads on the main search
 * hosts, and saves them encrypted. A timer is armed when a matching page starts or a keyword event
 * arrives. A load slower than the timeout, or a load error, then records its URL in a two-entry
 * window. A third URL that comes within the period of the oldest entry starts a diagnosis,
 * provided the interval since the last accepted result has passed. The diagnoser's completion is
 * moved onto the handler and appended. saveData serializes the results to JSON, encrypts them with
 * AES, Base64-encodes them and reports them; this happens on uninit and on night-mode or
 * fullscreen events.
 */
package com.qihoo.gaia.browser.feature.Feature_NetworkDiagnose;

import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia._eventdefs.ViewEvents;
import com.qihoo.gaia.bean.MsoConfig;
import com.qihoo.gaia.browser.extension.Extension_WebViewClient;
import com.qihoo.gaia.browser.feature.FeatureBase;
import com.qihoo.gaia.config.AppSettings;
import com.qihoo.gaia.intent.CryptoUtils;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou._public.funccount.UrlCount;
import com.qihoo.haosou.core.diagnose.NetDiagnoser;

import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Feature_NetworkDiagnose extends FeatureBase implements NetDiagnoser.Callback{
    /*
     * 超时检测默认时间5秒
     */
    private static final int DEFAULT_TIME_OUT = 5000;
    /**
     * 1800s=30分钟
     */
    private static final int DEFAULT_TIME_INTERVAL = 30* 60 * 1000;
    /**
     * 180s=3分钟
     */
    private static final int  DEFAULT_TIME_PERIOD = 3* 60 * 1000;
    /**
     * Start time of the timed load. A value of -1 disarms preDiagnose until a new start time is
     * set.
     */
    private long time;
    /**
     * Holds at most two recorded URLs, oldest first; it is cleared when a result is accepted.
     */
    private List<TargetUrl> targetUrlList = new ArrayList<>();
    /**
     * 检测结果存放到resultList中,最多3条，在diagnoseComplete回调里面收集
     */
    private List<NetDiagnoser.Result>  resultList = new ArrayList<>();
    /**
     * Wall time of the last accepted result. Starting at 0 lets the first diagnosis begin without
     * waiting.
     */
    private long lastDetectionTime = 0L;
    /**
     * Id of the diagnosis in flight. While it is non-null no new diagnosis starts;
     * diagnoseComplete compares it with ==.
     */
    private UUID uuid = null;
    private static final String key = "";
    private static final String iv = "";
    /**
     * Bound to the looper of the thread that creates the feature, so posted work runs serially on
     * that thread.
     */
    private Handler handler = new Handler();
    /**
     * Failure text, or the elapsed millis, of the URL that started the diagnosis; it is attached
     * to that result once.
     */
    private String description;
    @Override
    public void init()
    {
        super.init();
        QEventBus.getEventBus().register(this);
        setExtensionWebViewClient(extension_webViewClient);
    }

    /**
     * Saves the results before clearing state. Setting time to -1 makes any pending delayed
     * preDiagnose return early.
     */
    @Override public void unInit(){
        saveData();
        time = 0L;
        targetUrlList.clear();
        resultList.clear();
        time = -1L;
        QEventBus.getEventBus().unregister(this);
    }

    Extension_WebViewClient extension_webViewClient = new Extension_WebViewClient(){
        @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
            boolean expOn = AppSettings.isUserExperience();
            // Timing is armed only while user experience is on, the timeout is positive, fewer
            // than three results exist and the URL is on a main host.
            if(expOn && getTimeOut() > 0 && resultList.size() < 3 && isMainHost(url)){
                time = System.currentTimeMillis();
            }
        }
        @Override
        public void onPageFinished(WebView view, final String url) {
            // Example: a start at 10,000 and a finish at 16,000 give d = 6000, which is over the
            // default 5000, so a check is posted. When timing is disarmed, d is huge, but
            // preDiagnose then returns early.
            final long d = System.currentTimeMillis() - time;
            if(d > getTimeOut()){
                // Runs 500 ms later on the handler, with the elapsed millis as the description.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        preDiagnose(url, "" + d + "");
                    }
                }, 500);
            }
        }
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Errors skip the timeout check but still go through preDiagnose's disarm and host
            // checks.
            preDiagnose(failingUrl, description);
        }
    };

    /**
     * Config values are seconds and replace the default when non-zero; for example, 8 gives 8000
     * ms, while 0 or no config keeps 5000 ms.
     */
    private long getTimeOut(){
        long timeOut = DEFAULT_TIME_OUT;
        MsoConfig msoConfig = QihooApplication.getInstance().getMsoConfig();
        if(msoConfig != null){
            long l = msoConfig.getTimeOutForUpload();
            if(l != 0L){
                timeOut = l * 1000;
            }
        }
        return timeOut;
    }
    /**
     * Same rule, with a 3-minute default; it bounds how far a new URL may be from the oldest one
     * held.
     */
    private long getTimePeriod(){
        long time = DEFAULT_TIME_PERIOD;
        MsoConfig msoConfig = QihooApplication.getInstance().getMsoConfig();
        if(msoConfig != null){
            long l = msoConfig.getTimePeriod();
            if(l != 0L){
                time = l * 1000;
            }
        }
        return time;
    }
    /**
     * Same rule, with a 30-minute default; it is the minimum gap from the last accepted result,
     * both for starting a diagnosis and for accepting a new result.
     */
    private long getTimeInterval(){
        long time = DEFAULT_TIME_INTERVAL;
        MsoConfig msoConfig = QihooApplication.getInstance().getMsoConfig();
        if(msoConfig != null){
            long l = msoConfig.getTimeInterval();
            if(l != 0L){
                time = l * 1000 ;
            }
        }
        return time;
    }

    /**
     * Arms timing the same way page start does, using the keyword as the URL; a keyword that is
     * not a URL fails isMainHost.
     */
    public void onEventMainThread(ViewEvents.KeywordEvent keywordEvent){
        boolean expOn = AppSettings.isUserExperience();
        if(expOn && keywordEvent != null && getTimeOut() > 0 && resultList.size() < 3 && isMainHost(keywordEvent.keyword)){
            time = System.currentTimeMillis();
        }
    }
    /**
     * Records one URL per armed timing; after a match, time becomes -1, so later finishes and
     * errors are ignored until timing is armed again.
     */
    private void preDiagnose(String url, String description){
        if(time == -1L){
            return;
        }
        if(resultList.size() < 3 && isMainHost(url)) {
            TargetUrl targetUrl = new TargetUrl();
            targetUrl.url = url;
            targetUrl.time = System.currentTimeMillis();
            appendToList(targetUrl, description);
            time = -1L;
        }
    }
    /**
     * Example with a 180 s period and URLs held from t = 0 and t = 60 s. A new URL at t = 200 s
     * replaces the t = 0 entry. One at t = 100 s starts a diagnosis if the interval has passed.
     * While a diagnosis is in flight, new URLs are dropped.
     */
    private void appendToList(TargetUrl targetUrl,String description){
        if(targetUrlList.size() < 2){
            targetUrlList.add(targetUrl);
        }else if(uuid == null){
            TargetUrl urlOld = targetUrlList.get(0);
            if((targetUrl.time - urlOld.time) > getTimePeriod()){
                targetUrlList.remove(0);
                targetUrlList.add(targetUrl);
            }else if(targetUrl.time - lastDetectionTime >= getTimeInterval()) {
                uuid = NetDiagnoser.getInstance().startDiagnose(QihooApplication.getInstance(), targetUrl.url, this);
                this.description = description;
            }
        }
    }
    /**
     * 是否属于海搜域名下
     */
    private boolean isMainHost(String url){
        // Parses the URL and checks the host suffix; input that cannot be parsed is printed and
        // yields false.
        boolean b = false;
        try {
            URL u = new URL(url);
            String host = u.getHost();
            if(!TextUtils.isEmpty(host)){
                if(host.endsWith("haosou.com") || host.endsWith("") || host.endsWith("leidian.com")){
                    b = true;
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return b;
    }

    @Override
    public void onDiagnoseUpdate(UUID uuid, NetDiagnoser.Result ar) {
        //不处理
    }

    /**
     * Does nothing with no results. Otherwise it serializes the list with Gson, with HTML escaping
     * off, and reports its byte length. It then encrypts with AES and reports URL-safe Base64 only
     * if encryption returned bytes. The list itself is left unchanged.
     */
    public void saveData(){
        if(null == resultList || resultList.size() == 0){
            return;
        }
        try {
            GsonBuilder builder = new GsonBuilder().disableHtmlEscaping();
            final Gson gson = builder.create();
            String result = gson.toJson(resultList);
            String base64 = null;

            byte[] bss = null;

            int lenSave = result.getBytes().length;

            UrlCount.netDiagnoseLenSave(lenSave);
            bss = CryptoUtils.encryptAes(result, key, iv);
            if(null != bss){
                // URL_SAFE swaps + and / for - and _, and still adds padding and line breaks.
                base64 = Base64.encodeToString(bss, Base64.URL_SAFE);
                UrlCount.netDiagnoseSave(base64);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onEventMainThread(ViewEvents.NightModeEvent nightModeEvent) {
        saveData();
    }
    public void onEventMainThread(ViewEvents.FullscreenEvent fullscreenEvent) {
        saveData();
    }

    /**
     * Writes the string's default-charset bytes to the path, replacing any existing file; errors
     * are printed and swallowed.
     */
    public void writeFileSdcard(String fileName,String message){
        try {
            FileOutputStream fout = new FileOutputStream(fileName);
            byte [] bytes = message.getBytes();
            fout.write(bytes);
            fout.close();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The diagnoser may call back on another thread; posting moves the work onto the handler's
     * thread.
     */
    @Override
    public void onDiagnoseComplete(final UUID uuid, final NetDiagnoser.Result result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                diagnoseComplete(uuid, result);
            }
        });
    }
    //此处串行执行，不用担心并发问题，这里判断数量，防止诊断结果回来时再多增加几条
    public void diagnoseComplete(UUID uuid,NetDiagnoser.Result result){
        if(result != null && uuid != null) {
            // Accepts only the result for the pending id, and only while fewer than three results
            // are held and the interval since the last accepted one has passed.
            if (uuid == this.uuid && resultList.size() < 3 && (System.currentTimeMillis() - lastDetectionTime) > getTimeInterval()) {

                if(!TextUtils.isEmpty(description)){
                    result.put("description", description);
                    description = null;
                }

                resultList.add(result);
                // Accepting clears the URL window, stamps the accept time and clears the id, so
                // another diagnosis can start after the next interval.
                targetUrlList.clear();
                lastDetectionTime = System.currentTimeMillis();
                this.uuid = null;
            }
        }
    }


    /**
     * Entry in the URL window; time holds the wall-clock millis when the URL was recorded.
     */
    private class TargetUrl{
        public String url;
        public long time;
    }
}
