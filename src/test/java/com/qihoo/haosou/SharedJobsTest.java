/*
 * Checks code shared across the apps: QueryFilterTask's search history list and its file,
 * HttpManager's Volley queue, UrlCount's function counters and their upload, and QEventBus's named
 * buses. Work that runs on other threads is awaited with waitFor, which alternates main-looper
 * idling with real sleeps until a condition holds. Tests that need the network start StubServer
 * and always stop it in finally.
 */
package com.qihoo.haosou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou._public.funccount.UrlCount;
import com.qihoo.haosou._public.http.HttpManager;
import com.qihoo.haosou.core.QueryFilterTask;
import com.qihoo.haosou.msearchpublic.util.FileStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import stubs.server.StubServer;

/** Shared packages: the search history list, the Volley queue, function counts and the named buses. */
@RunWith(RobolectricTestRunner.class)
public class SharedJobsTest {

    static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 300 rounds of 10 ms looper time and 20 ms real sleep, about 6 s of real waiting.
        // The final assertion fails with "timed out" if the condition is still false.
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }

    @Test
    public void deletingAHistoryRowRemovesOnlyThatQueryAndSavesTheList() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        FileStorage files = new FileStorage(ctx);
        files.write("Query_Filter.db", "[\"Apple\",\"pear\",\"fig\"]");
        // load returns true only when the stored file parses into the list.
        assertTrue(QueryFilterTask.load(ctx));

        // The delete icon of a history row calls add(ctx, label); matching ignores case.
        QueryFilterTask.add(ctx, "apple");
        // add works asynchronously, so the test waits; from ["Apple","pear","fig"], removing
        // "apple" leaves ["pear","fig"].
        waitFor(() -> QueryFilterTask.getHistory().size() == 2);
        assertEquals(Arrays.asList("pear", "fig"), QueryFilterTask.getHistory());
        // The shortened list is also written back to the same file.
        waitFor(() -> files.read("Query_Filter.db").equals("[\"pear\",\"fig\"]"));

        // A query not in the list changes nothing, and an unreadable file keeps the list.
        QueryFilterTask.add(ctx, "kiwi");
        QueryFilterTask.add(ctx, "FIG");
        // Waiting for size 1 covers both calls: "kiwi" removes nothing and "FIG" removes "fig",
        // leaving ["pear"].
        waitFor(() -> QueryFilterTask.getHistory().size() == 1);
        assertEquals(Arrays.asList("pear"), QueryFilterTask.getHistory());
        files.write("Query_Filter.db", "");
        // An empty file fails to load and leaves the list in memory unchanged.
        assertFalse(QueryFilterTask.load(ctx));
        assertEquals(Arrays.asList("pear"), QueryFilterTask.getHistory());
    }

    @Test
    public void httpManagerDeliversAResponseFromTheServer() throws Exception {
        StubServer server = StubServer.start(80, 8090);
        try {
            // Collects either the response String or the VolleyError, so the wait ends on success
            // or failure alike.
            final List<Object> got = new ArrayList<Object>();
            Request<String> req = new StringRequest(Request.Method.GET,
                    "http://m.search.example/mhtml/gaia_app/config.json",
                    new Response.Listener<String>() {
                        public void onResponse(String s) { got.add(s); }
                    }, new Response.ErrorListener() {
                        public void onErrorResponse(VolleyError e) { got.add(e); }
                    });
            HttpManager.getInstance().addToRequestQueue(req);
            waitFor(() -> !got.isEmpty());
            // String.valueOf puts an error's text into the failure message.
            assertTrue(String.valueOf(got.get(0)), got.get(0) instanceof String);
            assertTrue(((String) got.get(0)).startsWith("{"));
            assertNotNull(HttpManager.getInstance().getImageLoader());
        } finally {
            server.stop();
        }
    }

    @Test
    public void functionCountsAreSentThenCleared() throws Exception {
        StubServer server = StubServer.start(80, 8090);
        try {
            UrlCount.functionCount(UrlCount.FunctionCount.ClickHome);
            UrlCount.functionCount(UrlCount.FunctionCount.ClickHome);
            UrlCount.functionCount(UrlCount.FunctionCount.ClickSetClean, false);
            SharedPreferences prefs = RuntimeEnvironment.getApplication()
                    .getSharedPreferences("useless_func", Context.MODE_PRIVATE);
            // Two ClickHome calls give click_home = 2 in the useless_func preferences.
            assertEquals(2, prefs.getInt("click_home", -1));

            UrlCount.sendFunctionCount("", 0);
            // The action query value is split on "-" and must include both counters.
            // click_set_clean_0 shows that the call with false still records the counter, with a
            // count of 0. anyMatch tolerates other hits on the same path.
            waitFor(() -> server.hits("/mhtml/gaia_app_version.json").stream().anyMatch(h ->
                    Arrays.asList(h.query.get("action").split("-")).containsAll(Arrays.asList("click_home_2", "click_set_clean_0"))));
            // After a successful send, the stored counts are cleared.
            waitFor(() -> prefs.getAll().isEmpty());
        } finally {
            server.stop();
        }
    }

    public static class Listener {
        final List<Object> events = new ArrayList<Object>();

        /**
         * Subscribers are found by the onEvent method name, and this one receives String events.
         */
        public void onEvent(String e) {
            events.add(e);
        }
    }

    @Test
    public void namedBusesStayApart() {
        EventBus theme = QEventBus.getEventBus("theme_event");
        assertSame(theme, QEventBus.getEventBus("theme_event"));
        // A null name gives the default bus.
        assertSame(QEventBus.getEventBus(), QEventBus.getEventBus(null));
        Listener onTheme = new Listener();
        Listener onDefault = new Listener();
        theme.register(onTheme);
        QEventBus.getEventBus().register(onDefault);
        try {
            theme.post("night");
            // Nothing is registered on "other", so "lost" reaches neither listener.
            QEventBus.getEventBus("other").post("lost");
            QEventBus.getEventBus().post("day");
            // Delivery happens during post on the posting thread, so the lists can be checked at
            // once.
            assertEquals(Arrays.asList("night"), onTheme.events);
            assertEquals(Arrays.asList("day"), onDefault.events);
        } finally {
            // Unregistering in finally keeps these listeners off the shared buses whatever the
            // outcome.
            theme.unregister(onTheme);
            QEventBus.getEventBus().unregister(onDefault);
        }
    }
}
