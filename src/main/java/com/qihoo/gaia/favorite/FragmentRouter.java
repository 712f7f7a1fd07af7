/*
 * attach registers the local broadcast receiver and subscribes this object to QEventBus, and
 * release undoes both. The two paths post sticky events, so a consumer that subscribes after the
 * post still gets the request.
 */
package com.qihoo.gaia.favorite;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.qihoo.gaia._eventdefs.ApplicationEvents;
import com.qihoo.gaia._eventdefs.ViewEvents;
import com.qihoo.gaia.fragment.SearchFloatFragment;
import com.qihoo.gaia.view.searchview.SearchParams;
import com.qihoo.gaia.view.searchview.SearchType;
import com.qihoo.haosou._public.eventbus.QEventBus;

/**
 * While attached to the browser, opens in a new tab the urls sent as the local broadcast
 * "msearch_action_start_url" (extra "extra_load_url") by compact lists and jump pages, and opens
 * the search screen for a SearchSuggestionEvent (home search box, tab deck, re-search).
 */
public class FragmentRouter {

    /**
     * Set by attach; a non-null value marks the receiver as registered.
     */
    private Context context;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            String url = intent.getStringExtra("extra_load_url");
            // Broadcasts with a missing or empty url extra are dropped.
            if (!TextUtils.isEmpty(url)) {
                QEventBus.getEventBus().postSticky(new ViewEvents.SearchQueryEvent(url, SearchParams.TabMode.newTab));
            }
        }
    };

    public void attach(Activity activity) {
        // The application context is stored so release unregisters from the same
        // LocalBroadcastManager instance.
        context = activity.getApplicationContext();
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("msearch_action_start_url"));
        QEventBus.getEventBus().register(this);
    }

    /**
     * The query, type (searchTypeOrdinal) and modes go to the search screen as its sticky
     * preset, then the screen is shown.
     */
    public void onEventMainThread(ApplicationEvents.SearchSuggestionEvent event) {
        // The preset is posted before the fragment request, so it is already waiting when the
        // search screen subscribes. SearchType.fromOrdinal maps searchTypeOrdinal back to a type.
        QEventBus.getEventBus().postSticky(new SearchFloatFragment.SearchQueryEvent(event.title,
                SearchType.fromOrdinal(event.searchTypeOrdinal), event.source, event.origin));
        QEventBus.getEventBus().post(new ApplicationEvents.FragmentRequest(SearchFloatFragment.class, false));
    }

    public void release() {
        // The bus subscription is always dropped; the receiver is unregistered only when attach
        // stored a context.
        QEventBus.getEventBus().unregister(this);
        if (context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            context = null;
        }
    }
}
