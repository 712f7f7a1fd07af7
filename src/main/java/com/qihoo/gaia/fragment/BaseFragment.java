/*
 * Posts a LifecycleEvent subclass for each overridden lifecycle and menu callback. Each event goes
 * on an event bus named after the fragment's concrete class, so other code can follow a fragment's
 * lifecycle by subscribing to that class name. Every event is posted before the super call, and
 * postEvent fills in the fragment and its class name. From onActivityCreated until onDestroy, the
 * fragment is also registered on the BrowserActivity bus and the BaseFragment bus. There it
 * receives TextEvent and stores the text in a static field shared by all instances.
 * shouldIntercept returns false unless a subclass overrides it.
 */
package com.qihoo.gaia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.qihoo.gaia._eventdefs.ApplicationEvents;
import com.qihoo.gaia.activity.BrowserActivity;
import com.qihoo.haosou._public.eventbus.QEventBus;

public class BaseFragment extends Fragment {
    /**
     * Static, so one value is shared by every fragment. Any registered fragment overwrites it, and
     * the value stays after the fragments are destroyed.
     */
    public static String lastReportedValue;

    // Posts the lifecycle event on the bus named after the concrete fragment class
    private void postEvent(BaseFragment.LifecycleEvent event) {
        // The runtime class name, so each subclass posts on its own bus. Two instances of the same
        // subclass share a bus, and subscribers tell them apart by event.fragment.
        String fragmentClassName = this.getClass().getName();
        // With an empty name no event is posted and the fragment fields stay unset.
        if(TextUtils.isEmpty(fragmentClassName)) {
            return;
        }

        // These fields are filled here rather than in the event constructors, so every event is
        // complete before the bus sees it.
        event.fragment = this;
        event.fragmentClassName = fragmentClassName;
        QEventBus.getEventBus(fragmentClassName).post(event);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Posted before super, so subscribers run before the support library handles the callback.
        this.postEvent(new BaseFragment.ActivityCreatedEvent(savedInstanceState));
        super.onActivityCreated(savedInstanceState);
        // Registration happens after super. The BaseFragment bus is shared by all instances, so a
        // TextEvent posted there reaches every registered fragment. A fragment that registered
        // itself already (or whose view is created again) is not registered twice.
        if (!QEventBus.getEventBus(BrowserActivity.class.getName()).isRegistered(this))
            QEventBus.getEventBus(BrowserActivity.class.getName()).register(this);
        if (!QEventBus.getEventBus(BaseFragment.class.getName()).isRegistered(this))
            QEventBus.getEventBus(BaseFragment.class.getName()).register(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code, result code and data are passed on unchanged.
        this.postEvent(new BaseFragment.ActivityResultEvent(requestCode, resultCode, data));
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        this.postEvent(new BaseFragment.AttachEvent(activity));
        super.onAttach(activity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        this.postEvent(new BaseFragment.ConfigurationChangedEvent(newConfig));
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        this.postEvent(new BaseFragment.ContextItemSelectedEvent(item));
        // The return value comes only from super, so a subscriber cannot mark the item as handled.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.postEvent(new BaseFragment.CreateEvent(savedInstanceState));
        super.onCreate(savedInstanceState);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        this.postEvent(new BaseFragment.CreateAnimationEvent(transit, enter, nextAnim));
        // A subscriber sees the arguments but cannot replace the animation; the result comes only
        // from super.
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        this.postEvent(new BaseFragment.CreateContextMenuEvent(menu, v, menuInfo));
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.postEvent(new BaseFragment.CreateOptionsMenuEvent(menu, inflater));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.postEvent(new BaseFragment.CreateViewEvent(inflater, container, savedInstanceState));
        // The view comes from super; the event carries the inflater and the saved state, but not
        // the container.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // The DestroyEvent is posted while the fragment is still registered on both shared buses.
        this.postEvent(new BaseFragment.DestroyEvent());
        super.onDestroy();
        // The isRegistered checks skip the unregister calls when onActivityCreated never
        // registered this fragment.
        if (QEventBus.getEventBus(BrowserActivity.class.getName()).isRegistered(this))
            QEventBus.getEventBus(BrowserActivity.class.getName()).unregister(this);
        if (QEventBus.getEventBus(BaseFragment.class.getName()).isRegistered(this))
            QEventBus.getEventBus(BaseFragment.class.getName()).unregister(this);
    }

    @Override
    public void onDestroyOptionsMenu() {
        this.postEvent(new BaseFragment.DestroyOptionsMenuEvent());
        super.onDestroyOptionsMenu();
    }

    @Override
    public void onDestroyView() {
        this.postEvent(new BaseFragment.DestroyViewEvent());
        // The view going away does not unregister the fragment, so registration lasts across view
        // recreation until onDestroy.
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        this.postEvent(new BaseFragment.DetachEvent());
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        this.postEvent(new BaseFragment.HiddenChangedEvent(hidden));
        // hidden is true when the fragment has just become hidden.
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        this.postEvent(new BaseFragment.InflateEvent(activity, attrs, savedInstanceState));
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public void onLowMemory() {
        this.postEvent(new BaseFragment.LowMemoryEvent());
        super.onLowMemory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        this.postEvent(new BaseFragment.OptionsItemSelectedEvent(item));
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        this.postEvent(new BaseFragment.OptionsMenuClosedEvent(menu));
        super.onOptionsMenuClosed(menu);
    }

    @Override
    public void onPause() {
        this.postEvent(new BaseFragment.PauseEvent());
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        this.postEvent(new BaseFragment.PrepareOptionsMenuEvent(menu));
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        this.postEvent(new BaseFragment.ResumeEvent());
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        this.postEvent(new BaseFragment.SaveInstanceStateEvent(outState));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        this.postEvent(new BaseFragment.StartEvent());
        super.onStart();
    }

    @Override
    public void onStop() {
        this.postEvent(new BaseFragment.StopEvent());
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.postEvent(new BaseFragment.ViewCreatedEvent(view, savedInstanceState));
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        this.postEvent(new BaseFragment.ViewStateRestoredEvent(savedInstanceState));
        super.onViewStateRestored(savedInstanceState);
    }

    public void onEventMainThread(ApplicationEvents.TextEvent event) {
        // Every fragment registered on either shared bus writes the same text into the shared
        // static field.
        lastReportedValue = event.text;
    }

    public boolean shouldIntercept() {
        // A default for subclasses to override; the base class never intercepts.
        return false;
    }

    /**
     * Like every event below, this class is a non-static inner class, so each event holds its
     * fragment and can only be created from a BaseFragment instance.
     */
    public class ViewStateRestoredEvent extends BaseFragment.LifecycleEvent {
        public Bundle savedState;

        public ViewStateRestoredEvent(Bundle savedState) {
            this.savedState = savedState;
        }
    }

    /**
     * Carries the view just created by onCreateView, together with the saved state.
     */
    public class ViewCreatedEvent extends BaseFragment.LifecycleEvent {
        public View view;
        public Bundle savedState;

        public ViewCreatedEvent(View view, Bundle savedState) {
            this.view = view;
            this.savedState = savedState;
        }
    }

    public class StopEvent extends BaseFragment.LifecycleEvent {
        public StopEvent() {
        }
    }

    public class StartEvent extends BaseFragment.LifecycleEvent {
        public StartEvent() {
        }
    }

    /**
     * outState is the bundle being saved, so a subscriber can write into it before super runs.
     */
    public class SaveInstanceStateEvent extends BaseFragment.LifecycleEvent {
        public Bundle savedState;

        public SaveInstanceStateEvent(Bundle savedState) {
            this.savedState = savedState;
        }
    }

    public class ResumeEvent extends BaseFragment.LifecycleEvent {
        public ResumeEvent() {
        }
    }

    /**
     * The menu is passed before super, so a subscriber can change items before the menu is shown.
     */
    public class PrepareOptionsMenuEvent extends BaseFragment.LifecycleEvent {
        public Menu menu;

        public PrepareOptionsMenuEvent(Menu menu) {
            this.menu = menu;
        }
    }

    public class PauseEvent extends BaseFragment.LifecycleEvent {
        public PauseEvent() {
        }
    }

    public class OptionsMenuClosedEvent extends BaseFragment.LifecycleEvent {
        public Menu menu;

        public OptionsMenuClosedEvent(Menu menu) {
            this.menu = menu;
        }
    }

    public class OptionsItemSelectedEvent extends BaseFragment.LifecycleEvent {
        public MenuItem item;

        public OptionsItemSelectedEvent(MenuItem item) {
            this.item = item;
        }
    }

    public class LowMemoryEvent extends BaseFragment.LifecycleEvent {
        public LowMemoryEvent() {
        }
    }

    /**
     * attributes are the XML attributes of the fragment's layout tag.
     */
    public class InflateEvent extends BaseFragment.LifecycleEvent {
        public Activity activity;
        public AttributeSet attributes;
        public Bundle savedState;

        public InflateEvent(Activity activity, AttributeSet attributes, Bundle savedState) {
            this.activity = activity;
            this.attributes = attributes;
            this.savedState = savedState;
        }
    }

    /**
     * Posted on each change of visibility through hide or show.
     */
    public class HiddenChangedEvent extends BaseFragment.LifecycleEvent {
        public boolean hidden;

        public HiddenChangedEvent(boolean hidden) {
            this.hidden = hidden;
        }
    }

    public class DetachEvent extends BaseFragment.LifecycleEvent {
        public DetachEvent() {
        }
    }

    public class DestroyViewEvent extends BaseFragment.LifecycleEvent {
        public DestroyViewEvent() {
        }
    }

    public class DestroyOptionsMenuEvent extends BaseFragment.LifecycleEvent {
        public DestroyOptionsMenuEvent() {
        }
    }

    public class DestroyEvent extends BaseFragment.LifecycleEvent {
        public DestroyEvent() {
        }
    }

    public class CreateViewEvent extends BaseFragment.LifecycleEvent {
        public LayoutInflater inflater;
        public Bundle savedState;

        /**
         * root is accepted but not stored, so subscribers cannot reach the container.
         */
        public CreateViewEvent(LayoutInflater inflater, ViewGroup root, Bundle savedState) {
            this.inflater = inflater;
            this.savedState = savedState;
        }
    }

    /**
     * Carries the menu and the inflater as passed in, so a subscriber can add items before super
     * runs.
     */
    public class CreateOptionsMenuEvent extends BaseFragment.LifecycleEvent {
        public Menu menu;
        public MenuInflater inflater;

        public CreateOptionsMenuEvent(Menu menu, MenuInflater inflater) {
            this.menu = menu;
            this.inflater = inflater;
        }
    }

    public class CreateContextMenuEvent extends BaseFragment.LifecycleEvent {
        public ContextMenu menu;
        public View view;
        public ContextMenu.ContextMenuInfo info;

        public CreateContextMenuEvent(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
            this.menu = menu;
            this.view = view;
            this.info = info;
        }
    }

    public class CreateAnimationEvent extends BaseFragment.LifecycleEvent {
        public int transit;
        public boolean enter;
        /**
         * Receives the nextAnim argument of onCreateAnimation.
         */
        public int animationId;

        public CreateAnimationEvent(int transit, boolean enter, int animationId) {
            this.transit = transit;
            this.enter = enter;
            this.animationId = animationId;
        }
    }

    public class CreateEvent extends BaseFragment.LifecycleEvent {
        public Bundle savedState;

        public CreateEvent(Bundle savedState) {
            this.savedState = savedState;
        }
    }

    public class ContextItemSelectedEvent extends BaseFragment.LifecycleEvent {
        public MenuItem item;

        public ContextItemSelectedEvent(MenuItem item) {
            this.item = item;
        }
    }

    public class ConfigurationChangedEvent extends BaseFragment.LifecycleEvent {
        public Configuration configuration;

        public ConfigurationChangedEvent(Configuration configuration) {
            this.configuration = configuration;
        }
    }

    public class AttachEvent extends BaseFragment.LifecycleEvent {
        public Activity activity;

        public AttachEvent(Activity activity) {
            this.activity = activity;
        }
    }

    /**
     * Carries the result arguments as received, including a possibly null data intent.
     */
    public class ActivityResultEvent extends BaseFragment.LifecycleEvent {
        public int requestCode;
        public int resultCode;
        public Intent data;

        public ActivityResultEvent(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    public class ActivityCreatedEvent extends BaseFragment.LifecycleEvent {
        public Bundle savedState;

        public ActivityCreatedEvent(Bundle savedState) {
            this.savedState = savedState;
        }
    }

    /**
     * The base class of all events above; subscribers on a class bus can take this type to receive
     * every callback.
     */
    public class LifecycleEvent {
        /**
         * Typed as the support Fragment; always the posting BaseFragment once postEvent has run.
         */
        public Fragment fragment;
        public String fragmentClassName;

        public LifecycleEvent() {
        }
    }
}
