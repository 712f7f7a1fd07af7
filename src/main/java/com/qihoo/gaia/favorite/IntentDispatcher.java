/*
 * A singleton chain of IntentHandlers, tried in order until one returns true: IntentRouter first,
 * then the built-in extras handler, then any handler added later. dispatch remembers the last
 * Intent object and ignores it if it is passed again. Both built-in branches post a BookmarkEvent
 * first, then a sticky request that opens in a new tab.
 */
package com.qihoo.gaia.favorite;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gaia._eventdefs.ApplicationEvents;
import com.qihoo.gaia._eventdefs.ViewEvents;
import com.qihoo.gaia.activity.IntentRouter;
import com.qihoo.gaia.view.searchview.SearchParams;
import com.qihoo.gaia.view.searchview.SearchType;
import com.qihoo.haosou._public.eventbus.QEventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the intents that reach the browser to the first handler that takes them: the gaiaapp://
 * router, then the "url" and "query" extras (a query keeps the intent's "src" where it has one).
 * Each intent is handled once.
 */
public class IntentDispatcher {

    public interface IntentHandler {
        boolean handle(Intent intent, Activity activity, boolean fromPush);
    }

    private static IntentDispatcher instance;
    private final List<IntentHandler> handlers = new ArrayList<IntentHandler>();
    /**
     * Compared by reference, so an equal but separate Intent is dispatched again.
     */
    private Intent lastIntent;

    public static synchronized IntentDispatcher getInstance() {
        if (instance == null) {
            instance = new IntentDispatcher();
        }
        return instance;
    }

    private IntentDispatcher() {
        // Order matters: IntentRouter sees each intent before the extras handler does.
        handlers.add(IntentRouter.getInstance());
        handlers.add(new IntentHandler() {
            @Override
            public boolean handle(Intent intent, Activity activity, boolean fromPush) {
                String url = intent.getStringExtra("url");
                String query = intent.getStringExtra("query");
                String src = intent.getStringExtra("src");
                // When both extras are set, url wins over query.
                if (!TextUtils.isEmpty(url)) {
                    QEventBus.getEventBus().post(new ApplicationEvents.BookmarkEvent());
                    QEventBus.getEventBus().postSticky(new ViewEvents.SearchQueryEvent(url, SearchParams.TabMode.newTab));
                    return true;
                }
                if (!TextUtils.isEmpty(query)) {
                    QEventBus.getEventBus().post(new ApplicationEvents.BookmarkEvent());
                    // A missing or empty src becomes "gaia_app_open_in_app", and the search type
                    // is always WebPage.
                    QEventBus.getEventBus().postSticky(new ViewEvents.SearchInputEvent(query, TextUtils.isEmpty(src) ? "gaia_app_open_in_app" : src,
                            SearchType.WebPage.ordinal(), SearchParams.TabMode.newTab));
                    return true;
                }
                return false;
            }
        });
    }

    public void addHandler(IntentHandler handler) {
        // Added handlers run after the built-in ones, so they see only intents neither of those
        // took.
        handlers.add(handler);
    }

    public boolean dispatch(Intent intent, Activity activity, boolean fromPush) {
        // A null intent returns false and leaves lastIntent untouched.
        if (intent == null || intent == lastIntent) {
            return false;
        }
        // Recorded before the handlers run, so an intent that no handler took is still skipped if
        // it is dispatched again.
        lastIntent = intent;
        for (IntentHandler handler : handlers) {
            if (handler.handle(intent, activity, fromPush)) {
                return true;
            }
        }
        return false;
    }
}
