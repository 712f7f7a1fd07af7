package com.qihoo.gaia.favorite;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.qihoo.gaia._eventdefs.ViewEvents;
import com.qihoo.gaia.view.searchview.SearchParams;
import com.qihoo.haosou._public.eventbus.QEventBus;

/**
 * While attached to the browser, opens in a new tab the urls sent as the local broadcast
 * "msearch_action_start_url" (extra "extra_load_url") by compact lists and jump pages.
 */
public class FragmentRouter {

    private Context context;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            String url = intent.getStringExtra("extra_load_url");
            if (!TextUtils.isEmpty(url)) {
                QEventBus.getEventBus().postSticky(new ViewEvents.SearchQueryEvent(url, SearchParams.TabMode.newTab));
            }
        }
    };

    public void attach(Activity activity) {
        context = activity.getApplicationContext();
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("msearch_action_start_url"));
    }

    public void release() {
        if (context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            context = null;
        }
    }
}
