/*
 * Sets up shared state from one context: the application context when there is one, else the given
 * context, goes first to AppContext and then to SearchSettings.init.
 */
package com.qihoo.haosou.core.init;

import android.content.Context;

import com.qihoo.haosou._public.c.AppContext;
import com.qihoo.haosou.core.SearchSettings;

/**
 * Starts the shared code: AppContext gets the application context (HttpManager builds its queue on
 * it, the shortcut helpers use it) and SearchSettings is created.
 */
public class CoreInitializer {

    public static void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        AppContext.setContext(app);
        SearchSettings.init(app);
    }
}
