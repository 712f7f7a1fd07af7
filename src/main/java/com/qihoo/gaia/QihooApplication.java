/*
 * Application class for the app's processes: onCreate sets up logging, crash handling, settings,
 * plugins and the channel, choosing steps by the process name it looks up, so main-process-only
 * work sits behind isMainProcess. A static instance gives other code the application and its
 * shared data. notifyInitialized sets the initialized flag, releases initLatch and posts two
 * private events. Their handlers build the domain and illegal-website tries, load the channel
 * header and history helper, run initializers and post sticky StartTestEvent and DataReadyEvent. A
 * plugin update event sets a flag that makes the next exit event kill the plugin process.
 */
package com.qihoo.gaia;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.qihoo.gaia._interface.GaiaEventAPI;
import com.qihoo.gaia.activity.InitShrpxTask;
import com.qihoo.gaia.bean.ChannelHeader;
import com.qihoo.gaia.bean.DomainTrie;
import com.qihoo.gaia.bean.MsoConfig;
import com.qihoo.gaia.bean.WebsiteTrie;
import com.qihoo.gaia.broadcast.DownloadBrocastReceiver;
import com.qihoo.gaia.config.AppSettings;
import com.qihoo.gaia.config.UrlConfig;
import com.qihoo.gaia.crash.CrashHandler;
import com.qihoo.gaia.db.SearchHistoryDBHelper;
import com.qihoo.gaia.favorite.FavoriteManager;
import com.qihoo.gaia.homebg.HomeBgManager;
import com.qihoo.gaia.intent.ConfigLoader;
import com.qihoo.gaia.intent.LogAdapter;
import com.qihoo.gaia.intent.ViewAlphaHelper;
import com.qihoo.gaia.intent.WebViewProxyHelper;
import com.qihoo.gaia.json.HotWordsJson;
import com.qihoo.gaia.plugin.MyPluginManager;
import com.qihoo.gaia.task.TaskManager;
import com.qihoo.gaia.update.UpdateChecker;
import com.qihoo.gaia.video.SmartVideoManager;
import com.qihoo.gaia.view.searchview.SearchType;
import com.qihoo.haosou._public.app.AppContextHolder;
import com.qihoo.haosou._public.crypto.StringCrypto;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou._public.events.PluginEvents;
import com.qihoo.haosou._public.http.HttpManager;
import com.qihoo.haosou.filter.StatsManager;
import com.qihoo.haosou.core.PushSettings;
import com.qihoo.haosou.core.QueryFilterTask;
import com.qihoo.haosou.core.init.CoreInitializer;
import com.qihoo.haosou.core.util.ActivityUtil;
import com.qihoo.haosou.core.util.PreferenceUtil;
import com.qihoo.haosou.jump.JumpHelper;
import com.qihoo.haosou.msearchpublic.util.AssetFileReader;
import com.qihoo.haosou.msearchpublic.util.DeviceUtils;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.haosou.msearchpublic.util.NetworkUtil;
import com.qihoo.haosou.msearchpublic.util.NetworkUtil2;
import com.qihoo.haosou.plugin.base.PluginInitializer;
import com.qihoo.haosou.report.HttpReporter;
import com.qihoo.haosou.service.PushService;
import com.qihoo.plugin.IStartPluginProcessListener;
import com.qihoo.plugin.base.PluginApplication;
import com.qihoo.plugin.core.Log;
import com.qihoo.plugin.core.PluginManager;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class QihooApplication extends PluginApplication {
    /**
     * Set in the constructor and again in onCreate; while it is null, the static process-name
     * getters return empty text instead of failing.
     */
    private static QihooApplication instance;
    /**
     * Empty until onCreate fills it, so isMainProcess and isPluginProcess both return false before
     * then.
     */
    private String processName;

    private boolean initialized;
    private Handler mainHandler;
    private DownloadBrocastReceiver downloadReceiver;

    private Activity currentActivity;
    /**
     * Set by PluginUpdateEvent and cleared by the next ExitAppEvent, which then kills the plugin
     * process.
     */
    private boolean pluginApkUpdated = false;

    private MsoConfig msoConfig;

    private WebsiteTrie websiteTrie;
    private DomainTrie domainTrie;
    private ChannelHeader channelHeader;
    private Activity pendingActivity;
    private BootHandler eventDispatcher;
    private int displayMode;

    private PluginManager pluginManager;

    /**
     * Counted down once by notifyInitialized, releasing any thread waiting on it; the constructor
     * replaces the field's initial latch with a new one.
     */
    public CountDownLatch initLatch = new CountDownLatch(1);

    private SearchHistoryDBHelper searchHistoryHelper = null;

    public QihooApplication() {
        msoConfig = null;
        initialized = false;
        pluginApkUpdated = false;
        processName = "";
        initLatch = new CountDownLatch(1);
        searchHistoryHelper = null;
        // A Handler made with no arguments uses the constructing thread's looper; runDelayed posts
        // to it.
        mainHandler = new Handler();

        instance = this;
    }
    
    public static QihooApplication getInstance()
    {
        return instance;
    }

    public static String getCurrentProcessName() {
        return instance == null ? "" : instance.processName;
    }

    public static String getCurrentProcessName(Context context) {
        return instance == null ? "" : instance.findCurrentProcessName(context);
    }

    public boolean isMainProcess() {
        // Case is ignored but the whole name must match, so a process named
        // "com.qihoo.gaia:plugin" is not the main one.
        return !TextUtils.isEmpty(processName) && processName.equalsIgnoreCase("com.qihoo.gaia");
    }

    public boolean isPluginProcess() {
        return !TextUtils.isEmpty(processName) && processName.equalsIgnoreCase("com.qihoo.gaia:plugin");
    }
    
    /**
     * Private marker events, so only this class can post them; notifyInitialized sends both.
     */
    private class InitEvent {
        
    }

    private class LoadDataEvent {
        
    }

    /**
     * Posted sticky at the end of the InitEvent handler, so subscribers that register later still
     * receive it.
     */
    public static class DataReadyEvent {

    }

    /**
     * Posted sticky at the end of the LoadDataEvent handler, once the tries, channel header and
     * history helper exist.
     */
    public static class StartTestEvent {

    }

    /**
     * Search-result patterns and the injected-script pattern are rebuilt only when the config
     * carries result patterns. The ad-block filter switch is then taken from the config and the
     * stats manager is initialised.
     */
    public void applyMsoConfig(MsoConfig cfg,boolean fromNet) {
        LogUtil2.logInfo("SetNetConfig", "isfromnet:" + fromNet);
        msoConfig = cfg;
        if (msoConfig != null && msoConfig.getSearch_reault_pattern() != null) {
            SearchType.loadPatterns(msoConfig.getSearch_reault_pattern());
            MsoConfig.InjectJs cfgJs = msoConfig.getIndectjs();
            if (cfgJs != null) {
                cfgJs.BuildPatter();
            }
        }
        StatsManager.getInstance().setFilterEnabled(null, cfg.getAdblock().isFilterEngineOn());
        StatsManager.getInstance().init((Application) null);
    }
    
    public MsoConfig getMsoConfig() {
    	return msoConfig;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public void onCreate()
    {
        super.onCreate();

        try
        {
            // Loads and initialises the AsyncTask class on the calling thread; any failure is
            // ignored.
            Class.forName("android.os.AsyncTask");
        }
        catch (Throwable ignore)
        {
        }

        TaskManager.getInstance().init(getApplicationContext());
        /** 设置日志打印处理器 */
        Log.setLogHandler(new LogAdapter());
        instance = this;
        
        LogUtil2.init(instance);
        PushSettings.init(this);

        eventDispatcher = new BootHandler();
        // Must come before every isMainProcess or isPluginProcess check below, including those
        // inside reportUninstallStats and loadPlugins.
        processName = findCurrentProcessName(instance);
        CrashHandler.getInstance().init(this);
        AppContextHolder.init(instance);
        AppContextHolder.setVersion(getVersionName(), getVersionCode());
        HomeBgManager.getInstance().load();
        
        // Syncs favourites when the stored version code is below the installed one and the
        // old-version sync flag is not set. For example, stored 10 against installed 11 gives 10
        // >= 11 false, so the first condition holds.
        if(!(AppSettings.getVersionCode() >= DeviceUtils.getAppVersionCode()) &&  !AppSettings.isSynOldVersionFavor()){
            FavoriteManager.getInstance().syncLocalToCloud();
        }

        if (isMainProcess()) {
            GaiaEventAPI.getInstance(this);
            PreferenceUtil.putString(QihooApplication.getInstance(), "push_app_first_or_open", AppSettings.getInstallOpenType());
            // On a first install in the main process, three last-pull dates are reset to empty
            // text.
            if(AppSettings.isFirstInstall()){
                
                LogUtil2.logDebug("updateFloatConf", "Refresh Pull Float Config Date!");
                
                PreferenceUtil.putString(
                        QihooApplication.getInstance(),
                        "last_pull_date",
                        "");
                //更新浮层配置强制更新“上次配置拉取信息”
                PreferenceUtil.putString(
                        QihooApplication.getInstance(),
                        "last_pull_float_conf_date",
                        "");
                PreferenceUtil.putString(
                        QihooApplication.getInstance(),
                        "last_pull_date_main_process",
                        "");
            }
        }

        if (AppSettings.isFirstInstall())
        {
            ViewAlphaHelper.setEnabled(true);
        }

        reportUninstallStats();
        try {
            SmartVideoManager.getInstance().initPlugin();
        } catch (Exception e) {
            LogUtil2.logError(e);
        }
        // Registered here so the event handlers below receive events; onTerminate unregisters it.
        QEventBus.getEventBus().register(this);
        loadPlugins();
        if (isMainProcess()) {

            // The download receiver is registered five seconds later and only in the main process.
            // downloadReceiver stays null until then, and unregisterDownloadReceiver skips it
            // while null.
            runDelayed(new Runnable() {
                @Override
                public void run() {
                    downloadReceiver = new DownloadBrocastReceiver();
                    IntentFilter filter = new IntentFilter("gaia_brocast_download");
                    registerReceiver(downloadReceiver, filter);
                }
            });
        }
		// ChannelHelper reads the package path through getInstance, so instance must already be
		// set here.
		initChannel();
		initImageLoader();
    }

    public DisplayImageOptions getDefaultImageOptions(){
    	return defaultImageOptions;
    }
    
    private void initImageLoader(){
    	 ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
         ImageLoader.getInstance().init(config);
    	 
    }

    private void loadPlugins() {
    	// Without a network, no process loads or starts plugins during this launch.
    	if(!NetworkUtil.isNetworkAvailable()){
    		return;
    	}
    	MyPluginManager mgr = MyPluginManager.getInstance();
    	pluginManager = PluginManager.getInstance();
        if (isMainProcess()) {
            mgr.prepare(this);
        } else if (isPluginProcess()) {
        	mgr.registerUpdateReceiver(this);
        	MyPluginManager.getInstance().loadDefaultPlugins(pluginManager, this);
        	com.qihoo.haosou.msearchpublic.util.Log.d("AAA","loadDefaultPlugins .....");
        } else {
            // Other processes start the plugin process only if plugins were updated within three
            // days: 3*24*60*60*1000 is 259,200,000 ms, which fits in an int.
            long pluginUpdateTime = PluginInitializer.getLastUpdateTime(this);
            if (System.currentTimeMillis() - pluginUpdateTime < 3 * 24 * 60 * 60 * 1000) {
                loadPluginsWhenIdle(mgr, pluginManager, null);
            }
        }
    }
    
    private void runDelayed(final Runnable runnable) {
        mainHandler.postDelayed(runnable, 5000);
    }

    private void loadPluginsWhenIdle(final MyPluginManager mgr, final PluginManager pluginManager, final IStartPluginProcessListener listener) {
        // Returning false removes the idle handler after its first call, so the plugin process
        // start is scheduled once, 500 ms after the queue first goes idle.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mgr.startPluginProcessWithListener(pluginManager, listener);
                    }
                }, 500);
                LogUtil2.logDebug("getPlugin", "queueIdle");
                return false;
            }
        });

    }

    private void reportUninstallStats() {
        if (isMainProcess()) {
            try {
                // The returned array supplies the page URL at index 0 and the count URL at index
                // 1. Any failure, such as a shorter array, is logged and the report is skipped.
                String[] uninstallUrls = UrlConfig.buildUninstallUrls(getInstance());
                com.qihoo.haosou.msearchpublic.util.Log.d("UNINSTALL page="+uninstallUrls[0]);
                com.qihoo.haosou.msearchpublic.util.Log.d("UNINSTALL count="+uninstallUrls[1]);
                HttpReporter.report(getInstance(), uninstallUrls[0], uninstallUrls[1]);
            } catch (Exception e) {
                LogUtil2.logError(e);
            }
        }
    }

    /**
     * Sets the flag, releases latch waiters, then posts LoadDataEvent followed by InitEvent to
     * this object's handlers.
     */
    public void notifyInitialized() {
        initialized = true;
        initLatch.countDown();
        QEventBus.getEventBus().post(new LoadDataEvent());
        QEventBus.getEventBus().post(new InitEvent());
    }

    public void fetchHotWords() {
        String url = UrlConfig.recommendUrl + UrlConfig.buildStatParams();
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String jsonStr) {       
                        try {
                            // Hot words are saved only when the text parses to a non-empty result
                            // list. Parse errors and a missing list land in the empty catch,
                            // leaving the stored words as they were.
                            if (!TextUtils.isEmpty(jsonStr) && new Gson().fromJson(jsonStr, HotWordsJson.class).result.size() > 0) {
                                AppSettings.setHotWords(jsonStr);
                            }
                        } catch (Exception e) {

                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        HttpManager.getInstance().addToRequestQueue(request);
    }

    public void onEventBackgroundThread(LoadDataEvent event) {
        new UpdateChecker().check();

        Activity activity = getCurrentActivity();
        if (activity != null && WebViewProxyHelper.isSaveFlowEnabled(activity) && NetworkUtil2.isWifi(activity)) {
            new InitShrpxTask(activity).initShrpx();
        }

        // Fresh tries replace any built earlier by the lazy getters.
        domainTrie = new DomainTrie();
        websiteTrie = new WebsiteTrie();

        loadDomains(domainTrie);
        loadIllegalWebsites(websiteTrie);

        channelHeader = ConfigLoader.loadChannelHeader();

        // The current activity serves as the helper's context, so it is null if no activity has
        // been set yet.
        searchHistoryHelper = new SearchHistoryDBHelper(getCurrentActivity());
        QEventBus.getEventBus().register(searchHistoryHelper);

        QEventBus.getEventBus().postSticky(new StartTestEvent());
    }

    public void onEventAsync(InitEvent event) {
        ActivityUtil.register(getApplicationContext());
        eventDispatcher.scheduleUpdateCheck();
        eventDispatcher.scheduleSplash();

        QueryFilterTask.load(getInstance());
        CoreInitializer.init(getApplicationContext());
        JumpHelper.init(getApplicationContext());
        QEventBus.getEventBus().postSticky(new DataReadyEvent());
    }

    public void killPluginProcess() {
        if(LogUtil2.isDebug()){  
            android.util.Log.i("plugin_proc", "ExitPluginProcess: kill plugin process... \t杀掉插件进程");
        }		
        ActivityManager am = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);  
        List<ActivityManager.RunningAppProcessInfo> appProcessList = am.getRunningAppProcesses();  
        // Stops at the first process with the plugin process name; if none is running, nothing is
        // stopped or killed.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {  
            if ("com.qihoo.gaia:plugin".equals(appProcess.processName)) {  
            	PluginManager.getInstance().stopPluginProcess();
                android.os.Process.killProcess(appProcess.pid);  
                break;  
            }  
        } 
    }
    
    public void onEventBackgroundThread(PluginEvents.ExitAppEvent event) {
		android.util.Log.i("AAA", "mPluginApkUpdated="+pluginApkUpdated);
		if(pluginApkUpdated){
			// Cleared before killing, so one update leads to at most one kill.
			pluginApkUpdated = false;
			killPluginProcess();
		}
    }
    
    public void onEventBackgroundThread(PluginEvents.PluginUpdateEvent event) {
    	com.qihoo.haosou.msearchpublic.util.Log.d("AAA", "PluginEvents.OnPluginUpdateEvent");
    	pluginApkUpdated = true;
    	if(LogUtil2.isDebug()){  
            android.util.Log.i("plugin_proc", "OnPluginUpdateEvent: on receive plugin update event... \t接收到插件更新的消息");  
        }
    }
    
    public void startPushService() {
        com.qihoo.haosou.msearchpublic.util.Log.e("push_svc", "startPushService_start");
        startService(new Intent(this, PushService.class));
        com.qihoo.haosou.msearchpublic.util.Log.e("push_svc", "startPushService_finish");
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void unregisterDownloadReceiver() {
        if (downloadReceiver != null) {
            try {
                unregisterReceiver(downloadReceiver);
                // Nulled only after a successful unregister; an IllegalArgumentException for a
                // receiver that is not registered is logged and the reference kept.
                downloadReceiver = null;
            } catch (IllegalArgumentException e) {
                LogUtil2.logError(e);
            }
        }
    }

    @Override
    public void onTerminate() {
        if (isMainProcess()) {
            GaiaEventAPI.release();
        }

        // Unregistering both subscribers stops the bus from delivering to them after termination.
        QEventBus.getEventBus().unregister(this);
        if (searchHistoryHelper != null) {
            QEventBus.getEventBus().unregister(searchHistoryHelper);
        }
        AppSettings.markFirstSetupDone();
        unregisterDownloadReceiver();
        super.onTerminate();
    }

    public String findCurrentProcessName(Context cxt) {
        // Returns empty text for a null context or when no running process has this pid.
        if (cxt == null) return "";

        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager)
                cxt.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) return processInfo.processName;
        }

        return "";
    }

    public void setPendingActivity(Activity activity) {
        pendingActivity = activity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        AppContextHolder.setActivity(activity);
        currentActivity = activity;
    }

    public String getVersionName() {
        try {
            PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return packInfo.versionName;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    public int getVersionCode() {
        PackageManager pkgManager = getPackageManager();
        if (pkgManager != null) {
            try {
                PackageInfo packInfo = pkgManager.getPackageInfo(getPackageName(), 0);
                return packInfo.versionCode;
            } catch (Exception e) {
                LogUtil2.logError(e);
            }
        }
        // Zero when the package manager is missing or the lookup fails.
        return 0;
    }

    public BootHandler getEventDispatcher() {
        return eventDispatcher;
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    public DomainTrie getDomainTrie() {
        if (domainTrie == null) {
            domainTrie = new DomainTrie();
        }
        // The trie is refilled whenever it is empty, so an asset that yields no names is read
        // again on every call.
        if (domainTrie.isEmpty()) {
            loadDomains(domainTrie);
        }
        return domainTrie;
    }

    public WebsiteTrie getWebsiteTrie() {
        if (websiteTrie == null) {
            websiteTrie = new WebsiteTrie();
        }
        if (websiteTrie.isEmpty()) {
            loadIllegalWebsites(websiteTrie);
        }
        return websiteTrie;
    }

    private void loadDomains(DomainTrie trie) {
        if (trie == null) return;
        AssetFileReader reader = new AssetFileReader(getInstance());
        // Names are separated by single spaces; empty pieces from repeated spaces are skipped.
        for (String key : reader.readString("domain_name").split(" ")) {
            if (!TextUtils.isEmpty(key)) {
                trie.insert(key);
            }
        }
    }
    private void loadIllegalWebsites(WebsiteTrie trie) {
        if (trie == null) return;
        AssetFileReader reader = new AssetFileReader(getInstance());
        String encryptedStr = reader.readString("illegal_web");
        try {
            // The decrypted text holds one entry per line. If decryption or insertion throws, the
            // trie keeps whatever was inserted so far, and an empty trie is reloaded by
            // getWebsiteTrie.
            String str = StringCrypto.decrypt(encryptedStr, StringCrypto.KEY);
            String[] keys = str.split("\n");
            for (String key : keys) {
                if (!TextUtils.isEmpty(key)) {
                    trie.insert(key);
                }
            }
            // The logged size counts every line, blank ones included.
            LogUtil2.logDebug("DebugDebug", "bawdry size:" + keys.length + ";alloc node:" + trie.calMem());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearChannelHeader() {
        channelHeader = null;
    }

    public void initChannel() {
        ChannelHelper.getChannel();
    }
    
  /**
   * Both option sets cache in memory and on disk and show the same drawable while loading and on
   * failure. They are built when the application object is constructed.
   */
  DisplayImageOptions  defaultImageOptions = new DisplayImageOptions.Builder()
    .cacheInMemory(true)
    .cacheOnDisk(true)
    .showImageOnLoading(R.drawable.bg_default)
    .showImageOnFail(R.drawable.bg_default)
    .build();
  
  DisplayImageOptions  favoriteImageOptions = new DisplayImageOptions.Builder()
  .cacheInMemory(true)
  .cacheOnDisk(true)
  .showImageOnLoading(R.drawable.favorite_default)
  .showImageOnFail(R.drawable.favorite_default)
  .build();

}
