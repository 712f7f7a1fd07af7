package com.qihoo.gaia.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.qihoo.gaia._eventdefs.ApplicationEvents;
import com.qihoo.gaia._eventdefs.ViewEvents;
import com.qihoo.gaia.favorite.IntentDispatcher.IntentHandler;
import com.qihoo.gaia.fragment.TabHomePageFragment;
import com.qihoo.gaia.view.searchview.SearchParams;
import com.qihoo.gaia.view.searchview.SearchType;
import com.qihoo.haosou._public.eventbus.QEventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class IntentRouter implements IntentHandler {

    /**
     * Returns true when the intent counts as handled, which handle passes on unchanged.
     */
    private interface RouteCommand {
        boolean execute(Map<String, String> params, Activity activity);
    }

    /**
     * Created on the first getInstance call; the public constructor also allows extra instances,
     * each with its own command map.
     */
    private static IntentRouter instance;

    /**
     * Command names are looked up exactly, so case matters here even though the scheme check
     * ignores it.
     */
    private Map<String, RouteCommand> commands = new HashMap<String, RouteCommand>() {{
        put("search", new SearchCommand());
        put("loadurl", new LoadUrlCommand());
    }};

    public static IntentRouter getInstance() {
        if (instance == null) {
            instance = new IntentRouter();
        }
        return instance;
    }

    public IntentRouter() {
    }

    @Override
    public boolean handle(Intent intent, Activity activity, boolean fromPush) {
        if (intent == null) {
            return false;
        }

        String scheme = intent.getScheme();
        if (scheme == null) {
            return false;
        }

        if (!scheme.equalsIgnoreCase("gaiaapp")) {
            return false;
        }

        String rawData = intent.getDataString();
        if (rawData == null) {
            return false;
        }

        Map<String, String> params = new HashMap<>();
        // The unsplit string is kept because LoadUrlCommand reads the URL from it, not from the
        // split parameters.
        params.put("__rawData", rawData);

        String command = null;
        //抽出命令并生成参数map, 调用RouteCommand的实现完成路由.
        int dataLen = rawData.length();
        int qmark = rawData.indexOf('?');
        if (qmark != -1) {
            command = rawData.substring("gaiaapp://".length(), qmark);
            if (!commands.containsKey(command)) {
                return false;
            }
            int currentIdx = qmark + 1;
            // Continuing the example, the map gets query="a%20b" and x="" (an item without '='
            // maps to an empty string). A repeated key keeps its last value, and an empty item
            // between "&&" maps "" to "".
            while (currentIdx < dataLen) {
                int delimIdx = rawData.indexOf('&', currentIdx);
                if (delimIdx == -1) {
                    delimIdx = dataLen;
                }
                String item = rawData.substring(currentIdx, delimIdx);
                int equalIdx = item.indexOf('=');
                if (equalIdx == -1) {
                    params.put(item, "");
                } else {
                    String key = item.substring(0, equalIdx);
                    params.put(key, item.substring(equalIdx + 1));
                }
                // At the last item delimIdx equals dataLen, so this moves past the end and stops
                // the loop.
                currentIdx = delimIdx + 1;
            }
        } else {
            // Without '?' the map holds only "__rawData".
            command = rawData.substring("gaiaapp://".length());
            if (!commands.containsKey(command)) {
                return false;
            }
        }

        RouteCommand routeCommand = commands.get(command);
        boolean result = routeCommand.execute(params, activity);

        return result;
    }

    private class SearchCommand implements RouteCommand {
        @Override
        public boolean execute(Map<String, String> params, Activity activity) {
            if (activity == null) {
                return false;
            }
            // A missing or empty query shows the home fragment and still counts as handled.
            if (!params.containsKey("query") || params.get("query").isEmpty()) {
                final ApplicationEvents.FragmentRequest fragmentRequest = new ApplicationEvents.FragmentRequest(TabHomePageFragment.class, false);
                QEventBus.getEventBus().post(fragmentRequest);
                QEventBus.getEventBus().postSticky(ApplicationEvents.NavTarget.HOME);
                return true;
            }
            String queryString = params.get("query");
            String decoded = queryString;

            try {
                // A malformed escape such as a lone '%' makes decode throw, so false is returned
                // and no event is posted.
                decoded = URLDecoder.decode(queryString, "utf-8");
            } catch (IllegalArgumentException | UnsupportedEncodingException e) {
                e.printStackTrace();
                return false;
            }

            ApplicationEvents.BookmarkEvent bookmarkEvent = new ApplicationEvents.BookmarkEvent();
            ViewEvents.SearchInputEvent searchEvent = new ViewEvents.SearchInputEvent(decoded, "gaia_app_open_in_app", SearchType.WebPage.ordinal(), SearchParams.TabMode.newTab);
            QEventBus.getEventBus().post(bookmarkEvent);
            QEventBus.getEventBus().postSticky(searchEvent);
            QEventBus.getEventBus().postSticky(ApplicationEvents.NavTarget.EXIT);
            return true;
        }
    }

    private class LoadUrlCommand implements RouteCommand {
        @Override
        public boolean execute(Map<String, String> params, Activity activity) {
            if (activity == null) {
                return false;
            }
            String data = params.get("__rawData");
            if (!data.contains("gaiaapp://loadurl?url=")) {
                return false;
            }
            try {
                String queryString = data.substring("gaiaapp://loadurl?url=".length(), data.length());
                if (!hasWebScheme(queryString)) {
                    return false;
                }
                try {
                    // The decoded form is checked too, so a scheme written with a percent-encoded
                    // colon, such as "ftp%3A//h", which parses with no scheme, is still refused.
                    if (!hasWebScheme(URLDecoder.decode(queryString, "utf-8"))) {
                        return false;
                    }
                } catch (IllegalArgumentException | UnsupportedEncodingException ignored) {
                    // not percent-encoded text; the raw value has been checked above
                }
                ApplicationEvents.BookmarkEvent bookmarkEvent = new ApplicationEvents.BookmarkEvent();
                QEventBus.getEventBus().post(bookmarkEvent);
                ViewEvents.SearchQueryEvent searchEvent = new ViewEvents.SearchQueryEvent(queryString, SearchParams.TabMode.newTab);
                QEventBus.getEventBus().postSticky(searchEvent);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        private boolean hasWebScheme(String value) {
            // A value with no scheme, such as a relative path, passes; any scheme other than http
            // or https, in any case, fails.
            String scheme = Uri.parse(value.trim()).getScheme();
            return scheme == null || scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https");
        }
    }
}
