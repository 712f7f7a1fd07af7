/*
 * Checks how the plugin framework routes VIEW intents: register writes a plugin APK file (or
 * leaves it out) and records its manifest through ManiFestUpdateHandler, after which
 * PluginOpenFilter matches intents against that manifest's filters and starts ProxyActivity with
 * the plugin activity's name. setUp binds PluginStartupService to its real binder, and some tests
 * replace it with a stub to act as the other process. Recorder logs load callbacks in order, so a
 * test can compare the whole sequence as one string.
 */
package com.qihoo.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.qihoo.haosou.plugin.base.PluginActionViewActivity;
import com.qihoo.plugin.aidl.IPluginProcess;
import com.qihoo.plugin.bean.Plugin;
import com.qihoo.plugin.core.PluginManager;
import com.qihoo.plugin.core.PluginStartupService;
import com.qihoo.plugin.core.ProxyActivity;
import com.qihoo.plugin.error.PluginError;
import com.qihoo.plugin.manifest.ManiFestUpdateHandler;
import com.qihoo.plugin.util.PluginUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Plugin routing: plugins.db, PluginOpenFilter, the plugin process, and UrlOpener's fallback. */
@RunWith(RobolectricTestRunner.class)
public class PluginJobsTest {

    /**
     * Declares one VIEW filter: scheme openapp, the plugin's package as host, and paths starting
     * with /navigate.
     */
    static final String MANIFEST = "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
            + " package=\"com.qihoo.msearch.qmap\" android:versionCode=\"3\" android:versionName=\"1.2\">"
            + "<application android:label=\"map\"><activity android:name=\".MapActivity\">"
            + "<intent-filter><action android:name=\"android.intent.action.VIEW\"/>"
            + "<data android:scheme=\"openapp\" android:host=\"com.qihoo.msearch.qmap\" android:pathPrefix=\"/navigate\"/>"
            + "</intent-filter></activity></application></manifest>";
    /**
     * Matches that filter, so it resolves to the plugin's MapActivity.
     */
    static final String MAP_URL = "openapp://com.qihoo.msearch.qmap/navigate?action=preload";

    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Binding PluginStartupService hands back its own binder, as Android does.
        PluginStartupService service = Robolectric.buildService(PluginStartupService.class).create().get();
        // Runs before each test, because one test stops the plugin process and rebinds a stub.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PluginStartupService.class),
                service.onBind(new Intent(app, PluginStartupService.class)));
    }

    File register(boolean withApk) throws Exception {
        // The file name doubles as the plugin tag that later lookups use.
        File apk = new File(PluginManager.getPluginDir(app), "qihoo_plugin_MMapPlugin.apk");
        apk.getParentFile().mkdirs();
        if (withApk) {
            // Fails if the file already exists, so a test calls register only once.
            assertTrue(apk.createNewFile());
        }
        // With withApk false, the manifest is still recorded but no APK file exists, which sets up
        // the missing-APK case.
        assertNotNull(ManiFestUpdateHandler.getInstance().update(app, apk.getName(), apk.getAbsolutePath(),
                new ByteArrayInputStream(MANIFEST.getBytes("UTF-8"))));
        return apk;
    }

    static class Recorder implements IPluginLoadListener {
        final List<String> calls = new ArrayList<String>();
        public void onThrowException(String tag, Throwable t) { calls.add("throw " + t); }
        public void onStart(String tag) { calls.add("start"); }
        public void onLoading(String tag, int p) { calls.add("loading"); }
        public void onError(String tag, int code) { calls.add("error " + code); }
        public void onComplete(String tag, Plugin plugin) { calls.add("complete " + plugin.getName()); }
    }

    @Test
    public void registeredPluginOpensItsActivityForAViewIntent() throws Exception {
        register(true);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(MAP_URL));
        // The relative ".MapActivity" resolves against the manifest's package.
        assertEquals("com.qihoo.msearch.qmap.MapActivity", PluginOpenFilter.getActivityName(app, view));
        // another path of the same host matches no filter
        assertNull(PluginOpenFilter.getActivityName(app,
                new Intent(Intent.ACTION_VIEW, Uri.parse("openapp://com.qihoo.msearch.qmap/other"))));

        assertTrue(PluginOpenFilter.startActivity(app, view));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ProxyActivity.class.getName(), started.getComponent().getClassName());
        // ProxyActivity carries the plugin activity's name in an extra and keeps the original data
        // URI.
        assertEquals("com.qihoo.msearch.qmap.MapActivity", started.getStringExtra(PluginUtil.EXTRA_PLUGIN_ACTIVITY));
        assertEquals(Uri.parse(MAP_URL), started.getData());
    }

    /** Each process holds its own plugins: the one without it loads it from plugins.db. */
    @Test
    public void aPluginLoadedOnlyInTheOtherProcessStillOpens() throws Exception {
        String tag = register(true).getName();
        // ":plugin" answers that it has the plugin loaded; this process has not loaded it
        PluginManager.getInstance().stopPluginProcess();
        // The stub answers isLoaded true only for this plugin's tag.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PluginStartupService.class),
                new IPluginProcess.Stub() {
                    @Override
                    public boolean isLoaded(String t) {
                        return tag.equals(t);
                    }
                });
        assertTrue(PluginOpenFilter.startActivity(app, new Intent(Intent.ACTION_VIEW, Uri.parse(MAP_URL))));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ProxyActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("com.qihoo.msearch.qmap.MapActivity", started.getStringExtra(PluginUtil.EXTRA_PLUGIN_ACTIVITY));

        // the reverse: ProxyActivity in a process that has not loaded the plugin
        PluginManager.getInstance().stopPluginProcess();
        // Stopping the process again means the proxy must load the plugin itself; its private
        // plugin field shows which plugin it loaded.
        ProxyActivity proxy = Robolectric.buildActivity(ProxyActivity.class, started).create().get();
        Plugin plugin = ReflectionHelpers.getField(proxy, "plugin");
        assertEquals(tag, plugin.getName());
    }

    @Test
    public void missingApkReportsApkFileNotExists() throws Exception {
        register(false);
        Recorder r = new Recorder();
        assertFalse(PluginOpenFilter.startActivity(app, new Intent(Intent.ACTION_VIEW, Uri.parse(MAP_URL)), r));
        // Routing reports only the error, with no start callback, when the APK is missing.
        assertEquals("[error " + PluginError.APK_FILE_NOT_EXISTS.getCode() + "]", r.calls.toString());

        // the loader itself says the same for a tag whose file is gone
        Recorder direct = new Recorder();
        PluginManager.getInstance().loadApkRemote("gone.apk", new File(app.getFilesDir(), "gone.apk").getPath(), null, direct);
        // A direct load first reports start and then the same error code.
        assertEquals("[start, error " + PluginError.APK_FILE_NOT_EXISTS.getCode() + "]", direct.calls.toString());
    }

    @Test
    public void unknownIntentFallsBackToActionView() throws Exception {
        register(true);
        String url = "http://m.search.example/s?q=map";
        // An http URL matches no plugin filter, so routing returns false.
        assertFalse(PluginOpenFilter.startActivity(app, new Intent(Intent.ACTION_VIEW, Uri.parse(url))));

        // A notification opens the URL through PluginActionViewActivity and UrlOpener: the
        // ":plugin" process is not listed, so it is started first, then the URL is opened.
        Intent in = new Intent(app, PluginActionViewActivity.class).putExtra(Intent.ACTION_VIEW, url);
        Robolectric.buildActivity(PluginActionViewActivity.class, in).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse(url), started.getData());
        // Exactly one activity is started: the plain VIEW intent for the URL.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
