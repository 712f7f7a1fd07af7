/*
 * Applies a day or night theme from AppSettings, creates the FragmentSwitcher that subclasses use,
 * and republishes lifecycle callbacks (resume, pause, destroy, activity result, configuration
 * change) as ActivityEvent objects on a QEventBus keyed by the runtime class name. While resumed
 * it is registered with the application as the pending activity, and each pause stamps the shared
 * static lastPauseTime. Back is first offered to the visible BaseFragment, which can swallow it.
 */
package com.qihoo.gaia.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.R;
import com.qihoo.gaia.config.AppSettings;
import com.qihoo.gaia.fragment.BaseFragment;
import com.qihoo.gaia.fragment.FragmentSwitcher;
import com.qihoo.haosou._public._interface.UrlCountActivity;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

/**
 * Base activity that applies the theme and posts lifecycle events.
 */
public class BaseActivity extends UrlCountActivity {
    /**
     * Starts as FragmentSwitcher.NOOP so getFragments() returns a placeholder rather than null
     * until onCreate replaces it.
     */
    protected FragmentSwitcher fragments = FragmentSwitcher.NOOP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	// Theme id 0 selects day and 1 selects night, each with a matching display mode; any other
    	// id keeps the manifest theme and leaves the display mode untouched.
    	if(AppSettings.getThemeId() == 0){
    	    QihooApplication.getInstance().setDisplayMode(0);
    		setTheme(R.style.Theme_Daylight);
    	}else if(AppSettings.getThemeId() == 1){
    	    QihooApplication.getInstance().setDisplayMode(1);
    		setTheme(R.style.Theme_Night);
    	}
        fragments = new FragmentSwitcher(getSupportFragmentManager());
    }

    @Override
    protected void onDestroy() {
        postEvent(new DestroyEvent());
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        postEvent(new ResumeEvent());
        super.onResume();
        // Registered as pending only while in the foreground; onPause sets it back to null.
        QihooApplication.getInstance().setPendingActivity(this);
    }

    @Override
    protected void onPause() {
        postEvent(new PauseEvent());
        super.onPause();
        QihooApplication.getInstance().setPendingActivity(null);
        // Static, so it holds the last pause of any BaseActivity; BrowserActivity's home-key
        // receiver treats a pause under 500 ms old as still being inside this app.
        lastPauseTime = System.currentTimeMillis();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)  {
        postEvent(new ActivityResultEvent(requestCode, resultCode, data));
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        postEvent(new ConfigurationChangedEvent(newConfig));
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    /**
     * The bus is chosen by getClass().getName(), so a BrowserActivity posts to the bus named
     * com.qihoo.gaia.activity.BrowserActivity and each subclass gets its own bus; the event is
     * stamped with this activity and that tag before posting.
     */
    private void postEvent(ActivityEvent event) {
        // get event tag
        final String eventTag = getClass().getName();
        if (!TextUtils.isEmpty(eventTag)) {
            event.activity = this;
            event.eventTag = eventTag;
            QEventBus.getEventBus(eventTag).post(event);
        }
    }

    /**
     * 拦截BACK，交给内部Fragment处理
     */
    @Override
    public void onBackPressed() {
        // Default back handling runs unless the visible fragment is a BaseFragment whose
        // shouldIntercept() returns true, in which case nothing more is done here. Exceptions from
        // the default handling are logged, not rethrown.
        final Fragment fragment = getFragments().getVisibleFragment();
        if (fragment == null || !(fragment instanceof BaseFragment)
                || !(((BaseFragment) fragment).shouldIntercept())) {
        	try {
        		super.onBackPressed();
			} catch (Exception e) {
				LogUtil2.error(e);
			}
        } 

    }

    public FragmentSwitcher getFragments() {
        return this.fragments;
    }

    /**
     * base class for the activity lifecycle events
     */
    public class ActivityEvent {
        /**
         * Filled in by postEvent just before posting, not by the constructors.
         */
        public Activity activity;
        public String eventTag;
    }

    public class DestroyEvent extends ActivityEvent {
    }

    public class ResumeEvent extends ActivityEvent {
    }

    public class PauseEvent extends ActivityEvent {
    }

    public class ActivityResultEvent extends ActivityEvent {
        public int requestCode;
        public int resultCode;
        public Intent data;

        public ActivityResultEvent(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    public class ConfigurationChangedEvent extends ActivityEvent {
        public Configuration configuration;

        public ConfigurationChangedEvent(Configuration configuration) {
            this.configuration = configuration;
        }
    }
    
    public static long lastPauseTime = 0;//保存上一次pause的时间

}
