/*
 * Runs the browser shell: in onCreate it locks portrait, registers five fragment classes in two
 * containers, shows the home fragment and registers on the default QEventBus, whose onEvent and
 * onEventMainThread handlers then switch fragments or start activities. Startup work reaches the
 * bus as a PostRunEvent, lands in idleTasks and runs when the main looper first goes idle, where
 * it schedules further delayed tasks. The launch intent is dispatched on the first resume, and
 * each later intent through onNewIntent. It also toggles the WebView proxy on connectivity changes
 * and may stop the plugin service on a home-key press on low-memory devices.
 */
package com.qihoo.gaia.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.R;
import com.qihoo.gaia._eventdefs.ApplicationEvents;
import com.qihoo.gaia._eventdefs.ViewEvents;
import com.qihoo.gaia.bean.MsoConfig;
import com.qihoo.gaia.browser.feature.Feature_AdFilter.AdPattern;
import com.qihoo.gaia.browser.multitab.ui.BrowserFragment;
import com.qihoo.gaia.browser.multitab.ui.WebviewTabsWithDeckViewFragment;
import com.qihoo.gaia.config.AppSettings;
import com.qihoo.gaia.config.UrlConfig;
import com.qihoo.gaia.download.DownloadManager;
import com.qihoo.gaia.favorite.DownloadController;
import com.qihoo.gaia.favorite.DownloadPathManager;
import com.qihoo.gaia.favorite.FavoriteManager;
import com.qihoo.gaia.favorite.FragmentRouter;
import com.qihoo.gaia.favorite.IntentDispatcher;
import com.qihoo.gaia.fragment.SearchFloatFragment;
import com.qihoo.gaia.fragment.TabHomePageFragment;
import com.qihoo.gaia.homebg.HomeBgManager;
import com.qihoo.gaia.intent.IntentBuilder;
import com.qihoo.gaia.intent.WebViewProxyHelper;
import com.qihoo.gaia.plugin.MyPluginManager;
import com.qihoo.gaia.shrpx_api.SettingsStore;
import com.qihoo.gaia.update.PullDataManager;
import com.qihoo.gaia.update.UpdateChecker;
import com.qihoo.gaia.video.SmartVideoManager;
import com.qihoo.gaia.view.searchview.SearchType;
import com.qihoo.haosou._public.antifraud.AntiFraudDetector;
import com.qihoo.haosou._public.events.dns.ResolvedIpEvent;
import com.qihoo.haosou._public.event.Events.ThemeChangedEvent;
import com.qihoo.haosou._public.events.PluginEvents.ExitAppEvent;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou._public.funccount.UrlCount;
import com.qihoo.haosou._public.network.ConnectivityListener;
import com.qihoo.haosou._public.network.ConnectivityMonitor;
import com.qihoo.haosou.constants.AppConstants;
import com.qihoo.haosou.core.util.ActivityUtil;
import com.qihoo.haosou.core.util.PreferenceUtil;
import com.qihoo.haosou.filter.StatsManager;
import com.qihoo.haosou.msearchpublic.endpoint.SearchConfig;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.haosou.msearchpublic.util.NetworkUtil;
import com.qihoo.haosou.msearchpublic.util.NetworkUtil2;
import com.qihoo.haosou.msearchpublic.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class BrowserActivity extends BaseActivity implements ConnectivityListener {

	private ArrayList<Runnable> idleTasks = new ArrayList<Runnable>();
	private MessageQueue.IdleHandler idleHandler;
	private boolean intentHandled;
	
	private FragmentRouter fragmentRouter = null;
	
	private Activity activity;
	
	private BroadcastReceiver pluginReceiver;
	
	private boolean volumeKeysEnabled = false;
	
	private Long startTime;
	
    /**
     * Compares the package of the top activity of the first running task with this app's package.
     * Any failure, such as an empty task list, is caught and leaves the default true, so an error
     * counts as our app being on top.
     */
    private boolean isTopActivityOurs(Context mContext) {
        boolean result = true;
        try {
            ActivityManager activityManager = (ActivityManager) mContext
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
                    .getRunningTasks(1);
            ActivityManager.RunningTaskInfo top = runningTaskInfos.get(0);
            ComponentName topIntentName = top.topActivity;
            String topActivity = topIntentName.getPackageName();
            result = topActivity.equals(mContext.getPackageName());
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }
    
    /**
     * Stops the plugin service only when NetworkUtil.isEnabled() and the device reports under 1 GB
     * of total memory: 0.75 stops it, 2.0 leaves it running. Every throwable is swallowed.
     */
    private void releasePluginIfIdle() {
        try {
            if (NetworkUtil.isEnabled()) {
                if (UrlConfig.readTotalMemoryGb() < 1.0) {
                    MyPluginManager.getInstance().stopPluginService(
                            getApplicationContext());
                }
            }
        } catch (Throwable t) {
        }
    }
    
    /**
     * Reacts to ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey" while the plugin proxy activity
     * is not on top. The plugin is released if our package is on top or the last pause was under
     * 500 ms ago: a pause at t followed by the broadcast at t+300 releases it, while t+800 with
     * another app on top does not.
     */
    private BroadcastReceiver closeDialogReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtil.isEnabled()) {
                try {
                    String action = intent.getAction();
                    if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                        String reason = intent.getStringExtra("reason");
                        if (TextUtils.equals(reason, "homekey")
                                && !MyPluginManager.getInstance()
                                        .isProxyActivityOnTop(context)) {
                            if (isTopActivityOurs(context)
                                    || (System.currentTimeMillis() - lastPauseTime) < 500) {
                                releasePluginIfIdle();
                            }
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		// Passing null instead of savedInstanceState makes the superclass restore no saved state,
		// including saved fragments.
		super.onCreate(null);
		// Start of the session; onDestroy reports the elapsed milliseconds.
		startTime = System.currentTimeMillis();
		LogUtil2.debug("dbg", startTime+"");
		QihooApplication.getInstance().setCurrentActivity(this);
		// Subscribes this activity's onEvent and onEventMainThread methods; unregistered in
		// onDestroy.
		QEventBus.getEventBus().register(this);
		activity = this;
		
		// Lock in portrait mode.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// run the queued tasks whenever the main loop is idle
		idleHandler = new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				while (idleTasks.size() > 0) {
					idleTasks.get(0).run();
					idleTasks.remove(0);
				}
				return true;
			}
		};
		Looper.myQueue().addIdleHandler(idleHandler);

		// The layout must be set before the fragments are registered, since they are bound to its
		// container ids, and registration must precede the first switch.
		setContentView(R.layout.activity_main);
		initFragments();
		// The shell opens on the default (home tab) fragment.
		getFragments().switchToFragment(ApplicationEvents.HomeDefultFragment.class, false, -1, -1, -1, -1);

		// Clears sticky events left by an earlier instance, so the guards in the
		// ActivityResultEvent handler can post them again.
		QEventBus.getEventBus().removeStickyEvent(ApplicationEvents.RefreshEvent.class);
		QEventBus.getEventBus().removeStickyEvent(ApplicationEvents.ExitEvent.class);
		
		// scheduleStartupTasks posts a PostRunEvent, which the handler registered above queues
		// into idleTasks.
		initServices(this);
		scheduleStartupTasks(this);
		
		getIntent();
		
    	watchKeyboard();
    	
        IntentFilter itFilter = new IntentFilter();
        itFilter.addAction("com.qihoo.gaia.action_plugin_complete");
        registerReceiver(pluginReceiver, itFilter);
        // Both receivers are unregistered in onDestroy.
        registerReceiver(closeDialogReceiver, new IntentFilter(
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}
	
	@Override
	protected void onRestart() { 
		super.onRestart(); 
		LogUtil2.debug("share", "On ReStart at Browser Activity!");
	} 
	
	@Override
	protected void onResume() {
		super.onResume();
        // The launch intent is dispatched only once, on the first resume, with the flag false;
        // later intents arrive via onNewIntent with true.
        if (!intentHandled) {
            intentHandled = true;
            handleIntent(getIntent(), false);
        }
		// Paired with the PAUSE event posted in onPause.
		QEventBus.getEventBus().post(new ViewEvents.PlaybackEvent(ViewEvents.PlaybackEvent.PlaybackAction.RESUME));
		try {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    	} catch (Exception e) {
		  e.printStackTrace();
    	}
	}
	
	@Override
	protected void onDestroy() {
		LogUtil2.debug("dbg", "onDestroy");
		QihooApplication.getInstance().setCurrentActivity(null);
		QEventBus.getEventBus().unregister(this);
		// Removes the idle handler so queued tasks no longer run after destruction.
		Looper.myQueue().removeIdleHandler(idleHandler);
		try {
			// Reports session length in milliseconds as a string: created at 1000 and destroyed at
			// 61000 sends "60000". Failures are ignored.
			UrlCount.sendUsingTimeFun(""+(System.currentTimeMillis() - startTime));
		} catch (Exception e) {
		}
        fragmentRouter.release();
        fragmentRouter = null;
        SmartVideoManager.getInstance().detachActivity();
        DownloadController.getInstance().unregister(this);
        DownloadPathManager.getInstance().destroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; that is caught and logged so the rest of teardown still runs.
        if(pluginReceiver != null) {
            try {
                unregisterReceiver(pluginReceiver);
                pluginReceiver = null;
            } catch (IllegalArgumentException e) {
                LogUtil2.error(e);
            }
        }
        try {
            unregisterReceiver(closeDialogReceiver);
        } catch (Throwable e) {
            LogUtil2.error(e);
        }
        // Downloads and first-run flags are saved near the end, then a sticky OTHER search engine
        // is left on the bus for later subscribers.
        saveSettings();
        QEventBus.getEventBus().postSticky(ApplicationEvents.SearchEngine.OTHER);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) { 
		super.onNewIntent(intent);
		
		handleIntent(intent, true);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		LogUtil2.debug("share", "on Pause In Browser Activity!");
		LogUtil2.debug("dbg", "on Pause In Browser Activity!");
		// After 500 ms the top task is inspected: another app's package posts a sticky
		// SearchEngine.OTHER, QuickSearchActivity in this package posts HAOSOU, and any other
		// activity of ours posts nothing. All errors are swallowed.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			        List<ActivityManager.RunningTaskInfo> info = am.getRunningTasks(1);  
			        if (info.size() > 0) {
			           String name = info.get(0).topActivity.getClassName();  
			           if (!info.get(0).topActivity.getPackageName().equals("com.qihoo.gaia")) {
			        	   QEventBus.getEventBus().postSticky(ApplicationEvents.SearchEngine.OTHER);
			           }else if (name.equals("com.qihoo.gaia.activity.QuickSearchActivity")) {
			        	   QEventBus.getEventBus().postSticky(ApplicationEvents.SearchEngine.HAOSOU);
			           }
			        } 
				} catch (Exception e) {
				} 
			}
		}, 500);
		QEventBus.getEventBus().post(new ViewEvents.PlaybackEvent(ViewEvents.PlaybackEvent.PlaybackAction.PAUSE));
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * RefreshEvent here is the inner class declared below, not ApplicationEvents.RefreshEvent; the
	 * last startup task posts it roughly four seconds after the startup runnable runs.
	 */
	public void onEventMainThread(RefreshEvent event) {
	    PullDataManager.getInstance().pullData(true, false);
	}
	
	public void onEvent(ResolvedIpEvent event) {
        Pattern pattern = Pattern.compile("^http://" + event.ip +"/.*");
        MsoConfig.searchpattern.pattern item = SearchType.WebPage.getPattern();
        if(item != null) {
            item.getPatternCompiled().add(pattern);
        }
	}

	/**
	 * 以事件总线的方式监听应用退出事件
	 */
	public void onEventMainThread(ApplicationEvents.BackPressEvent event) {
		// Only when the network is available are the two global flags turned off; the remaining
		// exit steps run regardless, ending with the plugin check and finish().
		if (NetworkUtils.isAvailable(this)) {
			AppConstants.sShowHideParts = false;
			LogUtil2.logEnabled = false;
		}
		if (HomeBgManager.instance != null) {
			HomeBgManager.instance = null;
		}
		QihooApplication.getInstance().clearChannelHeader();
		QEventBus.getEventBus().post(new ExitAppEvent());
		releasePluginIfIdle();
		finish();
	}
	
    public void onEventMainThread(ApplicationEvents.MenuOpenEvent event) {
        // With false, the task is moved back only if this activity is the root of its task.
        moveTaskToBack(false);
    }
	 
	/**
	 * Set by the global-layout listener in watchKeyboard.
	 */
	boolean keyboardVisible = false;
	 
	class RefreshEvent {
	    
	}

	/**
	 * Tracks whether the soft keyboard is shown.
	 */
	private void watchKeyboard() {
		final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
			new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					View contentView = activityRootView;
					
					int screenHeight = contentView.getRootView().getHeight();
					
					int contentHeight = contentView.getHeight();
					
					// A gap over 100 px between root and content height counts as the keyboard
					// showing: root 1920 and content 1100 give 820, so visible.
					if (screenHeight - contentHeight > 100) {
						// 软键盘弹出
						if (!keyboardVisible) {
						}
						keyboardVisible = true;
						
					} else {
						// 软键盘隐藏
						if (keyboardVisible) {
							// While SearchFloatFragment is visible the flag is left true even
							// after the keyboard hides.
							Fragment fragment = getFragments().getVisibleFragment();
							if(fragment != null && fragment instanceof SearchFloatFragment){
								
							}else{
								keyboardVisible = false;
							}
						}
					}
				}
		});
	}
	
	/**
	 * Static, so the last mode survives across activity instances; it starts at 2, which matches
	 * none of the mode cases in onNetworkChanged.
	 */
	static int lastNetworkMode = 2;
	
	private void initFragments() {
		getFragments().registerFragment(ApplicationEvents.HomeDefultFragment.class, R.id.main_container);
		getFragments().registerFragment(SearchFloatFragment.class, R.id.main_container);
		getFragments().registerFragment(BrowserFragment.class, R.id.main_container);
		getFragments().registerFragment(WebviewTabsWithDeckViewFragment.class, R.id.main_container);
		getFragments().registerFragment(TabHomePageFragment.class, R.id.fragment_tab_container);
	}
	
	private void initServices(Activity activity) {
		// The router is released and nulled in onDestroy, so a new one is created on every
		// onCreate.
		fragmentRouter = new FragmentRouter();
		fragmentRouter.attach(this);
		DownloadController.getInstance().register(this);
		DownloadPathManager.getInstance().reset();

		// The ConnectivityMonitor is built on the application context, and this activity becomes a
		// listener for onNetworkChanged.
		ConnectivityMonitor.getInstance(QihooApplication.getInstance().getApplicationContext()).addListener(this);
		
		// anti fraud detector
		boolean isWifi = NetworkUtil2.isWifi(getApplicationContext());
		// The anti-fraud detector is reset only when connected over Wi-Fi.
		if (isWifi) {
			AntiFraudDetector.getInstance(getApplicationContext()).reset();
		}
	}

	private void scheduleStartupTasks(final Activity activity) {
		// The runnable is not run here: the PostRunEvent handler queues it and the idle handler
		// runs it when the main queue first goes idle. It then posts init and hot-word work
		// immediately, three tasks at 500 ms in the order posted, and a RefreshEvent after 3000 ms
		// plus a further 1000 ms.
		QEventBus.getEventBus().post(new ApplicationEvents.PostRunEvent(new Runnable() {
			@Override
			public void run() {
				Handler handler = new Handler();
				
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The check keeps notifyInitialized from running when the application is
						// already initialized.
						if (!QihooApplication.getInstance().isInitialized()) {
							QihooApplication.getInstance().notifyInitialized();
						}
					}
				});
				
				handler.post(new Runnable() {
					@Override
					public void run() {
						QihooApplication.getInstance().fetchHotWords();
					}
				});

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						SmartVideoManager.getInstance().attachActivity(activity);
						// 过滤初始化
						AdPattern.get(activity).initAdPatterns();
						StatsManager.getInstance().init(getApplication());
					}
				}, 500);
				
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						LogUtil2.debug("dbg", "test_here");
						// When the web-test switch is on and its URL is non-empty, that URL
						// replaces the static SearchConfig.baseUrl for the whole process.
						if(AppSettings.isWebTestOpen() && !TextUtils.isEmpty(AppSettings.getWebTestUrl())){
							SearchConfig.baseUrl = AppSettings.getWebTestUrl();
							LogUtil2.debug("dbg", SearchConfig.baseUrl);
						}
					}
				}, 500);
				
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						FavoriteManager.getInstance().syncFromCloud();
					}
				}, 500);

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								QEventBus.getEventBus().post(new RefreshEvent());
							}
						}, 1000);
					}
				}, 3000);
			}
		}));
	}

	/**
	 * Called from onDestroy: saves all downloads, marks first setup done and stores the install
	 * open type under push_app_first_or_open.
	 */
	private void saveSettings() {
		DownloadManager.getInstance().saveAllDownloads();
		AppSettings.markFirstSetupDone();
		PreferenceUtil.save(QihooApplication.getInstance(),
				"push_app_first_or_open",
				AppSettings.getInstallOpenType());
	}
	
	private void handleIntent(Intent data, boolean onResume) {
		// A null intent is ignored; otherwise the source is checked and the intent is dispatched
		// with the caller's flag, false for the first resume and true from onNewIntent.
		if (data != null) {
			checkIntentSource(data);
			IntentDispatcher.getInstance().dispatch(data, this, onResume);
		}
	}

	public void onEventMainThread(ApplicationEvents.FragmentRequest event) {
		// Passes every field of the request through, so the sender controls the back stack and all
		// four animations.
		getFragments().switchToFragment(
				event.fragmentClass,
				event.addToBackStack,
				event.enterAnim,
				event.exitAnim,
				event.popEnterAnim,
				event.popExitAnim);
	}
	
	/**
	 * Posted just before a search or page is handed on (sticky), so the browser fragment that
	 * takes it is shown.
	 */
	public void onEventMainThread(ApplicationEvents.BookmarkEvent event) {
		getFragments().switchToFragment(BrowserFragment.class, false, -1, -1, -1, -1);
	}

	/**
	 * The browser's tabs button: shows the tab switcher, which Back pops again.
	 */
	public void onEventMainThread(ApplicationEvents.TabCloseAllEvent event) {
		getFragments().switchToFragment(WebviewTabsWithDeckViewFragment.class, true, -1, -1, -1, -1);
	}

	/**
	 * Posted by the browser when Back finds no page or tab to return to (CheckedEvent) and when the
	 * last tab is closed (SelectedEvent): the home tab is shown.
	 */
	public void onEventMainThread(ApplicationEvents.CheckedEvent event) {
		getFragments().switchToFragment(TabHomePageFragment.class, false, -1, -1, -1, -1);
	}

	public void onEventMainThread(ApplicationEvents.SelectedEvent event) {
		getFragments().switchToFragment(TabHomePageFragment.class, false, -1, -1, -1, -1);
	}

	public void onEventMainThread(ApplicationEvents.SettingsOpenEvent event) {
		ActivityUtil.launch(this);
	}
	
	public void onEventMainThread(ApplicationEvents.HistoryClearEvent event) {
		// Goes through BaseActivity.onBackPressed, so a visible intercepting fragment gets it
		// first.
		onBackPressed();
	}
	
	public void onEventMainThread(ApplicationEvents.PostRunEvent event) {
		// Tasks are appended and run later, oldest first, by the idle handler set up in onCreate.
		this.idleTasks.add(event.task);
	}

	/**
	 * Updates the WebView proxy setting for the given mode.
	 */
	@Override
	public void onNetworkChanged(int mode) {
		
		// With save-flow off only the mode is recorded, so a later change is compared against it.
		if (!WebViewProxyHelper.isSaveFlowEnabled(this)) {
			lastNetworkMode = mode;
			return;
		}
		
		// Any mode except -1 starts InitShrpxTask while the settings store is uninitialized; this
		// repeats on each call until it is initialized.
		if (mode != -1 &&
				!SettingsStore.getInstance(this).isInitialized())
		{
			new InitShrpxTask(this).execute(new Void[0]);
		}
		
		// A change applies only if the mode differs and, in release builds, the old or new mode is
		// 0, or, in debug builds, the old or new mode is -1. Release, 0 to 1: proxy off; release,
		// 1 to -1: skipped; debug, 0 to 1: skipped.
		if (lastNetworkMode != mode &&
				(!LogUtil2.isDebug() || lastNetworkMode == -1 || mode == -1)
				&& (LogUtil2.isDebug() || lastNetworkMode == 0 || mode == 0))
		{
			switch (mode) {
			case -1:
				WebViewProxyHelper.setProxyEnabled(this, false);
				break;

			case 0:
				WebViewProxyHelper.setProxyEnabled(this, true);
				break;

			// Mode 1 enables the proxy in debug builds and disables it in release builds.
			case 1:
				if (LogUtil2.isDebug())
				{
					WebViewProxyHelper.setProxyEnabled(this, true);
				} else {
					WebViewProxyHelper.setProxyEnabled(this, false);
				}
				break;

			default:
				break;
			}
			lastNetworkMode = mode;
		} else {
			lastNetworkMode = mode;
		}
	}

	public void onEventMainThread(ApplicationEvents.ActivityResultEvent event) {
		// This is ApplicationEvents.ActivityResultEvent, not BaseActivity's own. A non-null update
		// result is handled only when no matching sticky event exists, and the sticky event then
		// posted blocks repeats until onCreate removes it.
		if (event != null) {
			final int resultCode = event.resultCode;
			final Intent resultData = event.resultData;
			
			switch (resultCode) {
			case UpdateChecker.RESULT_NEW_UPDATE:
				if (resultData != null && QEventBus.getEventBus().getStickyEvent(ApplicationEvents.RefreshEvent.class) == null) {
					PullDataManager.getInstance().handleRefreshResult(this, resultData);
					QEventBus.getEventBus().postSticky(new ApplicationEvents.RefreshEvent());
				}
				break;
				
			case UpdateChecker.RESULT_RESERVED_UPDATE:
				if (resultData != null && QEventBus.getEventBus().getStickyEvent(ApplicationEvents.ExitEvent.class) == null) {
					PullDataManager.getInstance().handleExitResult(this, resultData);
					QEventBus.getEventBus().postSticky(new ApplicationEvents.ExitEvent());
				}
				break;
			
			default:
				break;
			}
		}
	}
	
	public void onEventMainThread(ViewEvents.ShowEvent event) {
	    new IntentBuilder(BrowserActivity.this)
		.setTargetClass(SettingsActivity.class)
	    .start();
	}
	
	private void checkIntentSource(Intent data) {
		try {
			String from = data.getStringExtra("src");
			if (!TextUtils.isEmpty(from)) {
			}
		} catch (Throwable t) {
		}
	}
	
	public void onEventMainThread(ViewEvents.ZoomChangeEvent event) {
	    // Sets whether volume keys drive zoom in onKeyDown.
	    this.volumeKeysEnabled = event.value;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

	    // When enabled, volume down posts FullscreenChangeEvent(true) and volume up posts false,
	    // and the key is consumed so the system volume does not change; other keys, or a disabled
	    // flag, fall through to the default.
	    if (volumeKeysEnabled && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
	        boolean zoomIn = (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN);
	        QEventBus.getEventBus().post(new ViewEvents.FullscreenChangeEvent(zoomIn));
	        return true;
	    } else {
	        return super.onKeyDown(keyCode, event);
	    }
	}
	
	public void onEventMainThread(ThemeChangedEvent event) {
        if (event != null) {
            // Reads one resource id from the current theme's nightTheme attributes, default 0; the
            // array is recycled afterwards, so the read must come first.
            TypedArray bg = getTheme().obtainStyledAttributes(R.styleable.nightTheme);
            findViewById(R.id.main_container).setBackgroundResource(bg.getResourceId(16, 0));
            bg.recycle();
        }
    }
	
	public void onEventMainThread(ApplicationEvents.VisibilityEvent  event){
	    try {
	    	// Opens the collection/history/download screen on its download list with
	    	// down_back_home taken from the event; exceptions are printed, not rethrown.
	    	Intent intent = new Intent(this, CollectionAndHistoryAndDownAcitivity.class); 
			intent.putExtra("down_back_home", event.visible);
			intent.putExtra("type", "down");
			intent.putExtra("from", "search");
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void onEventMainThread(ApplicationEvents.LogoutEvent event){
		try {
	    	// Same screen as the VisibilityEvent handler, opened on the history list without
	    	// down_back_home.
	    	Intent intent = new Intent(this, CollectionAndHistoryAndDownAcitivity.class);
			intent.putExtra("type", "history");
			intent.putExtra("from", "search");
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
