/*
 * Exercises the settings screens under Robolectric with a local stub server: text size, history
 * clearing, update check and apk download, the about screen, the switch screens, and the WebP and
 * saved-traffic screen. Before each test it nulls the static instances of the download, database,
 * history, settings-store and proxy singletons through ReflectionHelpers, so each test gets
 * objects built against its own application. After each test it stops the server and turns off the
 * process-wide logging and hidden-parts flag that the about screen's taps can switch on. Tests
 * drive views with performClick, run queued main-thread work with idle(), and use waitFor for work
 * that finishes off the main thread.
 */
package com.qihoo.gaia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import com.qihoo.gaia.intent.WebViewProxyHelper;
import com.qihoo.gaia.activity.SettingSearchActivity;
import com.qihoo.gaia.activity.SettingUserHelpActivity;
import com.qihoo.gaia.activity.SettingVersionActivity;
import com.qihoo.gaia.activity.SettingWebInfoActivity;
import com.qihoo.gaia.activity.SettingWebpQualityActivity;
import com.qihoo.gaia.browser.wrapper.SimpleWebViewWrapper;
import com.qihoo.gaia.config.AppSettings;
import com.qihoo.gaia.config.UrlConfig;
import com.qihoo.gaia.favorite.RemoteApiClient;
import com.qihoo.gaia.shrpx_api.ProxyManager;
import com.qihoo.gaia.shrpx_api.SettingsStore;
import com.qihoo.haosou._public.network.ConnectivityMonitor;
import com.qihoo.haosou.constants.AppConstants;

import com.qihoo.gaia.activity.BrowserActivity;
import com.qihoo.gaia.activity.SettingsActivity;
import com.qihoo.gaia.activity.WebViewActivity;
import com.qihoo.gaia.browser.multitab.MultitabWebview;
import com.qihoo.gaia.browser.features.FeatureSetFactory;
import com.qihoo.gaia.db.DBFrontendManager;
import com.qihoo.gaia.db.HistorySearchWordDBHelper;
import com.qihoo.gaia.download.DownloadBean;
import com.qihoo.gaia.download.DownloadDatabase;
import com.qihoo.gaia.download.DownloadManager;
import com.qihoo.gaia.download.DownloadService;
import com.qihoo.gaia.download.DownloadState;
import com.qihoo.haosou._public.app.AppContextHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.json.JSONObject;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The server starts first so any request made while these tests build screens has
        // something to answer it.
        server = StubServer.start(80, 8090);
        app = RuntimeEnvironment.getApplication();
        // The app's singletons outlive a test's application under Robolectric.
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DownloadDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(DBFrontendManager.class, "_INSTANCE", null);
        ReflectionHelpers.setStaticField(HistorySearchWordDBHelper.class, "helper", null);
        ReflectionHelpers.setStaticField(SettingsStore.class, "instance", null);
        ReflectionHelpers.setStaticField(com.qihoo.gaia.shrpx_api.ProxyManager.class, "instance", null);
    }

    @After
    public void tearDown() {
        server.stop();
        // The about screen's debug taps switch on process-wide logging.
        com.qihoo.haosou.msearchpublic.util.Log.setLogFilePath(null);
        com.qihoo.haosou.msearchpublic.util.LogUtil2.setDebugEnabled(false);
        AppConstants.sShowHideParts = false;
    }

    private static void idle() {
        // idle() runs only tasks already due on the paused main looper and does not move its
        // clock, so work posted with a delay needs waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds, each advancing 25 ms of simulated time and sleeping 25 ms of real
        // time, about ten seconds both ways; it returns quietly on timeout, so callers assert
        // afterwards, and the final idle() drains what the last round posted.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        idle();
    }

    private static Dialog dialog() {
        // Returns the most recently created dialog, which may already be dismissed; tests compare
        // identity with an earlier value to tell a new dialog from an old one.
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog d, int id) {
        // Fails with a ClassCastException or NullPointerException if the id is not a TextView
        // inside that dialog.
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static SettingsActivity openSettings() {
        // setup() takes the screen through create, start, post-create, resume and visible, and
        // idle() then runs what those callbacks posted.
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        return s;
    }

    @Test
    public void textSizeIsStoredAndPagesFollow() throws Exception {
        SettingsActivity s = openSettings();
        // A page as the tab manager makes it.
        MultitabWebview tab = (MultitabWebview) FeatureSetFactory.createMultitabFeatures(s);
        // The default size maps to 100% zoom; choosing the largest stores 4 under TextSize in the
        // global preferences, relabels the row, and sets the open page's zoom to 150.
        assertEquals(100, tab.getWebView().getSettings().getTextZoom());
        assertEquals("中", ((TextView) s.findViewById(R.id.setting_text_size)).getText().toString());
        s.findViewById(R.id.setting_layout_text_size).performClick();
        idle();
        dialog().findViewById(R.id.layout_textsize_largest).performClick();
        idle();
        // Picking a size closes the dialog without a separate confirm.
        assertFalse(dialog().isShowing());
        assertEquals(4, app.getSharedPreferences("global", Context.MODE_PRIVATE).getInt("TextSize", 0));
        assertEquals("超大", ((TextView) s.findViewById(R.id.setting_text_size)).getText().toString());
        assertEquals(150, tab.getWebView().getSettings().getTextZoom());
    }

    @Test
    public void clearHistoryEmptiesSearchWordsOnlyWhenChosen() throws Exception {
        HistorySearchWordDBHelper words = HistorySearchWordDBHelper.getInstance(app);
        words.addSearchHistory("cat", "", 1L);
        words.addSearchHistory("dog", "", 2L);
        SettingsActivity s = openSettings();

        // The first pass confirms with nothing ticked, so both words stay and no toast appears;
        // the second ticks the search-history option first, which empties the table and shows the
        // success toast.
        s.findViewById(R.id.setting_btn_clean_his).performClick();
        idle();
        dialog().findViewById(R.id.button_ensure).performClick();
        idle();
        assertEquals(2, words.getQueryVisitHistory().size());
        // Robolectric resets recorded toasts between tests, so null here means this confirm showed
        // none.
        assertNull(ShadowToast.getLatestToast());

        s.findViewById(R.id.setting_btn_clean_his).performClick();
        idle();
        dialog().findViewById(R.id.setting_clean_search_history).performClick();
        dialog().findViewById(R.id.button_ensure).performClick();
        idle();
        assertTrue(words.getQueryVisitHistory().isEmpty());
        assertEquals(app.getString(R.string.dialog_clean_his_success), ShadowToast.getTextOfLatestToast());
    }

    /** The server offers 2.0.0 (200): the app at 1 is offered it and can fetch the apk; at 200 it is up to date. */
    @Test
    public void checkUpdateOffersNewVersionOrSaysUpToDate() throws Exception {
        // The download needs mounted external storage; registerStats gives the storage directory a
        // block count plus free and available blocks, so free-space queries see room.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        SettingsActivity s = openSettings();
        // Remembering the dialog shown before the click lets the wait tell the update dialog apart
        // from any earlier one.
        Dialog before = dialog();
        s.findViewById(R.id.setting_btn_checkupdate).performClick();
        waitFor(() -> dialog() != before && dialog() != null && dialog().findViewById(R.id.textView_title) != null
                && text(dialog(), R.id.textView_title).startsWith(app.getString(R.string.update_label)));
        // The title is the update label, a space, then the offered version name.
        assertEquals(app.getString(R.string.update_label) + " 2.0.0", text(dialog(), R.id.textView_title));

        dialog().findViewById(R.id.button_ensure).performClick();
        idle();
        // Confirming does not download in-process: it starts DownloadService, so the test takes
        // the recorded start intent and runs the service itself with flags 0 and startId 1.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        // The download is looked up by the apk URL of the offer, and the wait polls its state
        // until Complete before the file and mime type are checked.
        DownloadBean apk = DownloadManager.getInstance().findDownloadByUrl("http://m.search.example/mhtml/gaia_app/download/gaia_2.0.0.apk");
        waitFor(() -> apk.downloadState == DownloadState.Complete);
        assertEquals("application/vnd.android.package-archive", apk.mimeType);
        assertTrue(new File(apk.filePath).length() > 0);

        // With the app's version set to the offered one, code 200, the second check must report
        // that it is up to date.
        AppContextHolder.setVersion("2.0.0", 200);
        Dialog offer = dialog();
        s.findViewById(R.id.setting_btn_checkupdate).performClick();
        // Only a dialog different from the offer is awaited, and its message must be the
        // up-to-date text.
        waitFor(() -> dialog() != offer);
        assertEquals(app.getString(R.string.is_the_latest_version), text(dialog(), R.id.textView_message));
    }

    /**
     * Takes the next activity start that Robolectric recorded for the application and asserts its
     * target class before returning the intent for further checks.
     */
    private Intent nextActivity(android.app.Activity from, Class<?> expected) {
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /** About: version with build number and build time when offline, the asset pages and their links, the 5-tap debug mode. */
    @Test
    public void aboutScreenPagesLinksAndDebugTaps() throws Exception {
        // No active network is set before the screen is built, and the version text then reads as
        // the version name, the build number and the build time.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        SettingVersionActivity about = Robolectric.buildActivity(SettingVersionActivity.class).setup().get();
        TextView version = (TextView) about.findViewById(R.id.textview_appversion);
        assertEquals(QihooApplication.getInstance().getVersionName() + "_1 20261215", version.getText().toString());

        about.findViewById(R.id.setting_btn_weibo).performClick();
        // The link button opens the browser activity with the configured URL in the url extra.
        assertEquals(UrlConfig.weiboUrl, nextActivity(about, BrowserActivity.class).getStringExtra("url"));

        about.findViewById(R.id.setting_btn_service).performClick();
        Intent licence = nextActivity(about, SettingWebInfoActivity.class);
        assertEquals("file:///android_asset/html/software_statement.html", licence.getStringExtra("url"));
        // The agreement page is built from the recorded intent, so it gets the same url extra and
        // loads that asset page.
        SettingWebInfoActivity page = Robolectric.buildActivity(SettingWebInfoActivity.class, licence).setup().get();
        assertEquals(app.getString(R.string.service_agreement), ((TextView) page.findViewById(R.id.back)).getText().toString());
        WebView web = ((SimpleWebViewWrapper) page.findViewById(R.id.qihooWebview_info)).getWebViewController().getWebView();
        assertEquals("file:///android_asset/html/software_statement.html", shadowOf(web).getLastLoadedUrl());
        // shouldOverrideUrlLoading returns true for an outside link and hands it to the browser
        // activity, while the info page's WebView keeps the asset page loaded.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.com/terms"));
        assertEquals("http://www.example.com/terms", nextActivity(page, BrowserActivity.class).getStringExtra("url"));
        assertEquals("file:///android_asset/html/software_statement.html", shadowOf(web).getLastLoadedUrl());

        View queryLog = about.findViewById(R.id.query_log_layout);
        assertEquals(View.GONE, queryLog.getVisibility());
        // Five taps on the version text turn on debug mode; the log row appears only after later
        // work, hence waitFor, and a toast confirms the change.
        for (int i = 0; i < 5; i++) {
            version.performClick();
        }
        waitFor(() -> queryLog.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, queryLog.getVisibility());
        assertEquals("日志已开启调试模式", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchScreensStoreTheirFlags() throws Exception {
        // Each flag is read before it is toggled, so the check is a flip whatever state an earlier
        // test left.
        boolean sms = AppSettings.isSearchLocalSms();
        boolean contact = AppSettings.isSearchLocalContact();
        SettingSearchActivity local = Robolectric.buildActivity(SettingSearchActivity.class).setup().get();
        local.findViewById(R.id.setting_local_message_search_layout).performClick();
        ((CheckBox) local.findViewById(R.id.setting_local_check_contact)).performClick();
        // One click on the row layout and one on the checkbox itself both flip their stored flags.
        assertEquals(!sms, AppSettings.isSearchLocalSms());
        assertEquals(!contact, AppSettings.isSearchLocalContact());
        // A second, freshly built screen shows the stored value, so the checkbox state is read
        // back from the setting.
        SettingSearchActivity again = Robolectric.buildActivity(SettingSearchActivity.class).setup().get();
        assertEquals(!sms, ((CheckBox) again.findViewById(R.id.setting_local_check_message)).isChecked());

        boolean privacy = AppSettings.isPrivacyMode();
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.setting_btn_privacy_mode).performClick();
        assertEquals(!privacy, AppSettings.isPrivacyMode());
        // Turning silent Wi-Fi download off is recorded by creating sudf.db in the app's files
        // directory; the option starts checked.
        File silentOff = app.getFileStreamPath("sudf.db");
        assertTrue(((CheckBox) settings.findViewById(R.id.setting_check_wifi_silent_download)).isChecked());
        settings.findViewById(R.id.setting_btn_wifi_silent_download).performClick();
        assertTrue(silentOff.exists());
        settings.findViewById(R.id.setting_btn_function_introduce).performClick();
        // The feature-introduction URL is h5Format filled with the version name, dots replaced by
        // underscores, so 1.2.3 gives 1_2_3.
        assertEquals(String.format(UrlConfig.h5Format, QihooApplication.getInstance().getVersionName().replace('.', '_')),
                nextActivity(settings, WebViewActivity.class).getStringExtra("url"));

        boolean plan = AppSettings.isUserExperience();
        SettingUserHelpActivity help = Robolectric.buildActivity(SettingUserHelpActivity.class).setup().get();
        // The help screen's checkbox starts at the stored flag, and a click flips the stored
        // value.
        assertEquals(plan, ((CheckBox) help.findViewById(R.id.user_experence_checkbox)).isChecked());
        help.findViewById(R.id.user_experence_checkbox).performClick();
        assertEquals(!plan, AppSettings.isUserExperience());
        // AppSettings outlives the test's application: put the flags back.
        AppSettings.setPrivacyMode(privacy);
        AppSettings.setSearchLocalSms(sms);
        AppSettings.setSearchLocalContact(contact);
        AppSettings.setUserExperience(plan);
    }

    /** Saved traffic of the month from the proxy's counters, clearing it, and the WebP quality dialog. */
    @Test
    public void webpScreenShowsClearsSavingAndSetsQuality() throws Exception {
        // The server's config switches save-flow on, and a network change runs the proxy set-up.
        // The library can't load here: the stand-in runs.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // Waits for the save-flow indicator, which comes on once the server's config is applied;
        // onNetworkChanged(0) then runs the proxy set-up, and the settings store reports
        // initialized when it is done.
        waitFor(WebViewProxyHelper::isSaveFlowIndicatorOn);
        browser.onNetworkChanged(0);
        waitFor(() -> SettingsStore.getInstance(app).isInitialized());
        assertTrue(SettingsStore.getInstance(app).isInitialized());
        // On Wi-Fi an http page sends the process through the stand-in proxy: the app's own
        // requests reach the server through it, and its counters grow by what it relayed.
        Context net = ReflectionHelpers.getField(ConnectivityMonitor.getInstance(app), "context");
        // Wi-Fi is marked connected on the ConnectivityManager of the monitor's own context field,
        // so the monitor sees the state the test sets.
        shadowOf((ConnectivityManager) net.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The counters are read before the page load so only their growth is compared afterwards.
        long[] before = ProxyManager.getInstance(app).getFlowStats();
        JSONObject[] labels = new JSONObject[1];
        try {
            ((MultitabWebview) FeatureSetFactory.createMultitabFeatures(browser)).loadUrl("http://www.example.com/sf");
            // Loading an http page on Wi-Fi sets the JVM's http.proxyPort to the proxy's port,
            // which routes this process's HTTP clients through the proxy.
            assertEquals(String.valueOf(ProxyManager.getInstance(app).getPort()), System.getProperty("http.proxyPort"));
            RemoteApiClient.getInstance().fetchLabels(r -> labels[0] = r, null);
            waitFor(() -> labels[0] != null);
        } finally {
            // The proxy properties are process-wide, so they are cleared even if the load or the
            // wait fails, keeping later tests off the proxy.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        assertEquals(0, labels[0].getInt("errno"));
        // The relayed count at index 1 must grow by more than the reply body's length, as the
        // proxy carried the whole response.
        assertTrue(ProxyManager.getInstance(app).getFlowStats()[1] - before[1] > labels[0].toString().length());
        // cur_date is stored as today's yyMMdd, so the screen treats the month figures written
        // next as this month's.
        String month = new java.text.SimpleDateFormat("yyMMdd").format(new java.util.Date());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("cur_date", month)
                .putLong("http_flow_in_cur_month", 4 * 1048576).putLong("spdy_flow_in_cur_month", 1048576).commit();

        SettingWebpQualityActivity webp = Robolectric.buildActivity(SettingWebpQualityActivity.class).setup().get();
        TextView saved = (TextView) webp.findViewById(R.id.saved_flow_this_month);
        TextView ratio = (TextView) webp.findViewById(R.id.saved_flow_ratio_this_month);
        // With 4 MB of http flow and 1 MB of spdy flow this month, the saving is 4 - 1 = 3 MB and
        // the ratio 3 / 4 = 75%; both texts begin with a space.
        assertEquals(" 3MB", saved.getText().toString());
        assertEquals(" 75%", ratio.getText().toString());

        webp.findViewById(R.id.btn_clear_saved_flow).performClick();
        // Clearing shows 0KB at once and zeroes the stored http count for the month.
        assertEquals(" 0KB", saved.getText().toString());
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getLong("http_flow_in_cur_month", -1));

        TextView quality = (TextView) webp.findViewById(R.id.cur_web_quality);
        assertEquals(app.getString(R.string.normal_webp_quality_ratio), quality.getText().toString());
        webp.findViewById(R.id.select_webp_quality).performClick();
        idle();
        // The choice takes effect only on OK, after which the label reads the high-quality text
        // and the store holds high.
        dialog().findViewById(R.id.layout_high_quality_webp).performClick();
        dialog().findViewById(R.id.set_webp_quality_ok).performClick();
        assertEquals(app.getString(R.string.high_webp_quality_ratio), quality.getText().toString());
        assertEquals("high", SettingsStore.getInstance(app).getWebpQuality());

        // Another day of this month with the proxy still running: month and total grow by the ended session only.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The first four characters keep yyMM and the day becomes 02 when today is 01, else 01, so
        // the stored date is another day of this month; for example 250117 becomes 250101.
        long total = prefs.getLong("total_http_flow", 0);
        prefs.edit().putString("cur_date", month.substring(0, 4) + (month.endsWith("01") ? "02" : "01"))
                .putLong("http_flow_in_cur_session", 100).commit();
        // Building the screen again folds the ended session's 100 into the month, which was 0
        // after the clear and now reads 100, and adds the same 100 to the running total.
        Robolectric.buildActivity(SettingWebpQualityActivity.class).setup();
        assertEquals(100, prefs.getLong("http_flow_in_cur_month", -1));
        assertEquals(total + 100, prefs.getLong("total_http_flow", -1));
    }
}
