/*
 * Exercises work that the application does away from the visible screens, and checks each result
 * through files, preferences, broadcasts, started activities or the requests StubServer recorded.
 * waitFor lets the main looper and background threads run until a condition holds, and fails the
 * test if it never does. Tests that start the splash screen call dropStatsSending afterwards, and
 * each StubServer is stopped in a finally block, so no pending job or open server reaches a later
 * test.
 */
package com.qihoo.gaia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.qihoo.gaia.activity.BrowserActivity;
import com.qihoo.gaia.activity.SplashActivity;
import com.qihoo.gaia.bean.FavoriteBean;
import com.qihoo.gaia.config.UrlConfig;
import com.qihoo.gaia.db.FavouriteDBHelper;
import com.qihoo.gaia.favorite.FavoriteManager;
import com.qihoo.gaia._interface.GaiaEventAPI;
import com.qihoo.gaia.download.DownloadBean;
import com.qihoo.gaia.download.DownloadManager;
import com.qihoo.gaia.wxapi.WXEntryActivity;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou._public.events.PluginEvents;
import com.qihoo.haosou.msearchpublic.util.PrefUtils;
import com.qihoo.plugin.core.PluginManager;
import com.tencent.mm.sdk.openapi.BaseResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.server.StubServer;

/** Background jobs: crash report, boot stats, receivers, plugin update flag, shortcut swap, WeChat result. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 300 passes, each moving the looper clock 10 ms and sleeping 20 ms of real time.
        // Unlike AppStartTest.await it asserts itself, so a timeout fails here with "timed out".
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }

    /** The stats message (6 s after a start) would send and clear the counts during a later test. */
    static void dropStatsSending() {
        // Called after every start in this class, so no message still pending on the dispatcher
        // reaches the next test.
        QihooApplication.getInstance().getEventDispatcher().removeMessages(1);
    }

    @Test
    public void crashIsWrittenAndReportedOnTheNextStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Thread t = new Thread(() -> {
            throw new IllegalStateException("boom in worker");
        });
        // QihooApplication.onCreate made CrashHandler the default handler.
        t.setUncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler());
        t.start();
        // The handler runs on the dying thread, so once join returns the crash file has been
        // written.
        t.join();
        String[] crashes = app.getFilesDir().list((d, n) -> n.endsWith(".cr"));
        assertEquals(1, crashes.length);

        StubServer server = StubServer.start(80, 8090);
        try {
            // This start finds the crash file, reports it and deletes it, which the last assertion
            // checks.
            Robolectric.buildActivity(SplashActivity.class).setup();
            waitFor(() -> !server.hits("/gaia_app/crash.htm").isEmpty());
            StubServer.Hit hit = server.hits("/gaia_app/crash.htm").get(0);
            assertTrue(hit.query.get("exception_message"), hit.query.get("exception_message").contains("boom in worker"));
            assertEquals("com.qihoo.gaia", hit.query.get("process_name"));
            assertEquals(0, app.getFilesDir().list((d, n) -> n.endsWith(".cr")).length);
        } finally {
            dropStatsSending();
            server.stop();
        }
    }

    @Test
    public void firstStartOfTheDayIsCountedOnce() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Two starts on the same day; after each one the count must still be 1.
        for (int start = 0; start < 2; start++) {
            Robolectric.buildActivity(SplashActivity.class).setup();
            // Four seconds lets the start jobs save the count but stays short of the stats send
            // that dropStatsSending then removes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            assertEquals(1, app.getSharedPreferences("useless_func", Context.MODE_PRIVATE).getInt("boot_launcher", -1));
            dropStatsSending();
        }
    }

    @Test
    public void connectingUploadsFavouritesAddedOffline() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FavoriteBean bean = new FavoriteBean();
        bean.url = "http://news.example/a.html";
        bean.title = "\u79bb\u7ebf";
        // The pending-add status marks a favourite saved while offline that the server has not
        // received yet.
        bean.localStatus = FavoriteManager.STATUS_PENDING_ADD;
        // the manager's own helper: the singleton may hold an earlier test's application
        Field db = FavoriteManager.class.getDeclaredField("favouriteDb");
        db.setAccessible(true);
        ((FavouriteDBHelper) db.get(FavoriteManager.getInstance())).addFavourite(bean);
        StubServer server = StubServer.start(80, 8090);
        try {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // The server keeps favourites per device id, mapping each URL to its title.
            waitFor(() -> server.favourites(UrlConfig.getDeviceId()).containsKey(bean.url));
            assertEquals(bean.title, server.favourites(UrlConfig.getDeviceId()).get(bean.url));
        } finally {
            server.stop();
        }
    }

    @Test
    public void imageSavedByAnotherAppIsListedAsADownload() {
        Application app = RuntimeEnvironment.getApplication();
        GaiaEventAPI.release();
        // The instance is released and created again so it is built with this test's application
        // before the broadcast is sent.
        GaiaEventAPI.getInstance(app);
        app.sendBroadcast(new Intent("download." + app.getPackageName()).putExtra("Status", true)
                .putExtra("Url", "http://img.search.example/p/1.jpg").putExtra("Path", "/sdcard/gaia")
                .putExtra("Name", "1.jpg").putExtra("MimeType", "image/jpeg").putExtra("Size", 2048L));
        shadowOf(Looper.getMainLooper()).idle();
        DownloadBean bean = DownloadManager.getInstance().findDownloadByUrl("http://img.search.example/p/1.jpg");
        assertNotNull(bean);
        // The stored path joins the Path and Name extras, and the size comes from Size.
        assertEquals("/sdcard/gaia/1.jpg", bean.filePath);
        assertEquals(2048L, bean.count);
    }

    @Test
    public void uninstallReportIsKeptForTheUninstallWatcher() {
        // QihooApplication.onCreate stores it in the main process
        android.content.SharedPreferences p = RuntimeEnvironment.getApplication()
                .getSharedPreferences("uninstall_report", Context.MODE_PRIVATE);
        // The page URL carries the device id as uid, and the count URL carries a v parameter.
        assertTrue(p.getString("page_url", ""), p.getString("page_url", "").contains("?uid=" + UrlConfig.getDeviceId()));
        assertTrue(p.getString("count_url", ""), p.getString("count_url", "").contains("&v="));
    }

    @Test
    public void browserReceiverOpensBrowserActivityWithItsQuery() {
        Application app = RuntimeEnvironment.getApplication();
        // An explicit broadcast to the receiver class, with the query to search.
        app.sendBroadcast(new Intent().setClassName(app, "com.qihoo.gaia.broadcast.BrowserReceiver")
                .putExtra("query", "weather"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("weather", started.getStringExtra("query"));
        // The activity is started from a receiver rather than an activity, so it needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void pluginUpdateFromTheCloudSetsTheFlagReadOnExit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Field flag = QihooApplication.class.getDeclaredField("pluginApkUpdated");
        flag.setAccessible(true);
        // The private flag is read by reflection and starts out false.
        assertFalse((Boolean) flag.get(app));
        // the cloud update hands over a plugin package as a .jar file
        File jar = new File(app.getCacheDir(), "qihoo_plugin_novel.jar");
        // An empty file is enough, since the package is only copied and not opened.
        assertTrue(jar.createNewFile());
        app.sendBroadcast(new Intent("action.plugin.v5.notify.file").putExtra("PATH", jar.getPath()));
        waitFor(() -> (Boolean) flag.get(app));
        // The copy keeps the name and swaps .jar for .apk.
        assertTrue(new File(PluginManager.getPluginDir(app), "qihoo_plugin_novel.apk").isFile());
        // leaving the app kills the plugin process once and clears the flag
        QEventBus.getEventBus().post(new PluginEvents.ExitAppEvent());
        waitFor(() -> !(Boolean) flag.get(app));
    }

    @Test
    public void shortcutIsSwappedOnceAfterAnUpgrade() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Stores a version code, then runs the splash jobs and lets two seconds of looper time
        // pass; rename_app turns true once the swap has been done.
        PrefUtils.putInt("version_code", 120);
        QihooApplication.getInstance().getEventDispatcher().scheduleSplash();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> PrefUtils.getBoolean2("rename_app", false));
        Intent add = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).findFirst().get();
        assertEquals(app.getString(R.string.app_name), add.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.android.launcher.action.UNINSTALL_SHORTCUT".equals(i.getAction())));
    }

    @Test
    public void weChatResultIsShownAndTheScreenCloses() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_USER_CANCEL);
        Activity a = Robolectric.buildActivity(WXEntryActivity.class, in).setup().get();
        // setup alone shows the cancel message and finishes the activity.
        assertEquals(a.getString(R.string.weixin_errcode_cancel), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
