/*
 * Exercises the app's download flow end to end under Robolectric: page links, the downloads list,
 * app details, outside download broadcasts and requests, and the download-path setting. Each test
 * starts a stub server and clears the app's singletons, then drives real activities and services.
 * Robolectric does not run services that the app asks to start, so tests pull those intents and
 * run DownloadService by hand. The main looper and the thread sleep both advance during polling,
 * so background transfers and posted UI updates make progress together.
 */
package com.qihoo.gaia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.view.View;
import android.os.storage.StorageManager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.gaia._interface.GaiaEventActivity;
import com.qihoo.gaia.activity.AppInfoActivity;
import com.qihoo.gaia.activity.CollectionAndHistoryAndDownAcitivity;
import com.qihoo.gaia.bean.App;
import com.qihoo.gaia.activity.SettingDownloadPathActivity;
import com.qihoo.gaia.favorite.DownloadPathManager;
import com.qihoo.gaia.activity.WebViewActivity;
import com.qihoo.gaia.db.DBFrontendManager;
import com.qihoo.gaia.db.DownloadDBHelper;
import com.qihoo.gaia.download.DownloadDatabase;
import com.qihoo.gaia.download.DownloadHelper;
import com.qihoo.gaia.download.DownloadBean;
import com.qihoo.gaia.download.DownloadManager;
import com.qihoo.gaia.download.DownloadService;
import com.qihoo.gaia.download.DownloadState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

    /**
     * The page-link test expects the file fetched from this URL to be exactly 300000 bytes long,
     * named from the Content-Disposition header.
     */
    private static final String FILE_URL = "http://m.search.example/files/300000.bin";

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Started fresh before every test and stopped in tearDown, so no test sees connections or
        // state from another.
        server = StubServer.start(80, 8090);
        app = RuntimeEnvironment.getApplication();
        // The app's singletons outlive a test's application under Robolectric.
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
        // The download database and the frontend manager are cleared too, so each test starts with
        // an empty download list and a clean database.
        ReflectionHelpers.setStaticField(DownloadDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(DBFrontendManager.class, "_INSTANCE", null);
        // Storage is reported as mounted, with 50000 free and 50000 available blocks out of
        // 100000.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // QihooApplication registers DownloadBrocastReceiver 5 s after its start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls the condition up to 400 times, 25 ms each, which is at most 10 seconds of both shadow
     * time and real time; on timeout it returns quietly, so callers assert afterwards.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The clock moves with the wait: a download reports progress once a second of it.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        // One last idle runs whatever the final step posted, so UI changes made by the finishing
        // callback are visible to the caller's assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs DownloadService for each intent the app asked to start. */
    private void runStartedServices() {
        Intent i;
        // Drains the shadow application's queue of started services; intents for any other
        // component are consumed and dropped.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (DownloadService.class.getName().equals(i.getComponent().getClassName())) {
                // Each matching intent gets a new service instance, created and started with flags
                // 0 and start id 1, which is what actually begins the transfer.
                Robolectric.buildService(DownloadService.class, i).create().startCommand(0, 1);
            }
        }
    }

    /** Taps a button (R.id.button_ensure / button_cancel) of the dialog on screen. */
    private static void click(int button) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails at once if no dialog is showing, rather than clicking a stale one.
        assertTrue(d.isShowing());
        d.findViewById(button).performClick();
        // Idling runs the handlers the click posted, such as dismissing the dialog or starting a
        // download.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<DownloadBean> stored() {
        // A new helper on every call, so each poll reads the database as it is now rather than a
        // cached list.
        return new DownloadDBHelper(app).getAllDownloads();
    }

    /**
     * True when any recorded broadcast carries the download action and the given command in its
     * command extra; the keys are spelled as the app sends them.
     */
    private static boolean sent(Application app, String command) {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("gaia_brocast_download".equals(i.getAction())
                    && command.equals(i.getStringExtra("gaia_conmmand_download"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pageLinkDownloadsFileToDisk() throws Exception {
        Intent in = new Intent(app, WebViewActivity.class).putExtra("url", "http://m.search.example/s?q=x");
        Activity a = Robolectric.buildActivity(WebViewActivity.class, in).setup().get();
        DownloadListener dl = null;
        // If the screen holds several WebViews, the last one found supplies the listener.
        for (WebView w : webViews(a.getWindow().getDecorView())) {
            dl = shadowOf(w).getDownloadListener();
        }
        assertNotNull(dl);
        // Simulates the page starting a 300000-byte download; the confirm dialog it opens is
        // accepted by the click below.
        dl.onDownloadStart(FILE_URL, "UA", "attachment; filename=\"report.bin\"", "application/octet-stream", 300000);
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.button_ensure);
        runStartedServices();
        DownloadBean bean = DownloadManager.getInstance().findDownloadByUrl(FILE_URL);
        assertNotNull(bean);
        // First the in-memory bean must reach Complete; the database row is polled separately
        // below because it is written on its own schedule.
        waitFor(() -> bean.downloadState == DownloadState.Complete);

        File f = new File(bean.filePath);
        assertEquals("report.bin", f.getName());
        assertEquals(300000, f.length());
        assertTrue(sent(app, "gaia_success_download"));
        waitFor(() -> stored().size() == 1 && stored().get(0).downloadState == DownloadState.Complete);
        assertEquals(DownloadState.Complete, stored().get(0).downloadState);
        assertEquals(app.getString(R.string.download_file_complete, "report.bin"), ShadowToast.getTextOfLatestToast());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must remain after completion.
        assertEquals(1, shadowOf(nm).size());
    }

    /**
     * Walks the view tree depth first, collecting every WebView beneath the given root.
     */
    private static List<WebView> webViews(android.view.View v) {
        List<WebView> out = new java.util.ArrayList<>();
        if (v instanceof WebView) {
            out.add((WebView) v);
        } else if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                out.addAll(webViews(g.getChildAt(i)));
            }
        }
        return out;
    }

    private ListView openDownloadsScreen() {
        // The "down" type opens the activity on its downloads tab, whose list is returned.
        Intent in = new Intent(app, CollectionAndHistoryAndDownAcitivity.class).putExtra("type", "down");
        Activity a = Robolectric.buildActivity(CollectionAndHistoryAndDownAcitivity.class, in).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) a.findViewById(R.id.download_list);
    }

    private static View row(ListView list, int position) {
        // Passing no recycled view makes the adapter inflate a fresh row, so each call reflects
        // the current state of that entry.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Checks both the length and the content: byte i must equal i mod 251, so byte 251 must be 0
     * and byte 300 must be 49.
     */
    private static void assertFileBytes(File f, long n) throws Exception {
        byte[] b = java.nio.file.Files.readAllBytes(f.toPath());
        assertEquals(n, b.length);
        for (int i = 0; i < b.length; i++) {
            if (b[i] != (byte) (i % 251)) {
                throw new AssertionError("byte " + i);
            }
        }
    }

    @Test
    public void pauseThenResumeCompletesTheFile() throws Exception {
        String url = "http://m.search.example/files/3000000.bin";
        ListView list = openDownloadsScreen();
        assertTrue(DownloadHelper.downloadFile(app, url, "UA", null, "application/octet-stream", 3000000, null, null));
        runStartedServices();
        DownloadBean bean = DownloadManager.getInstance().findDownloadByUrl(url);
        waitFor(() -> bean.downloadState == DownloadState.Progress);
        assertEquals(DownloadState.Progress, bean.downloadState);

        View running = row(list, 0);
        // Clicking a running row pauses it; the row's label changes at once, while the state
        // reaches Pause only when the transfer stops.
        running.performClick();
        assertEquals(app.getString(R.string.download_paused), ((TextView) running.findViewById(R.id.download_item_progress)).getText().toString());
        waitFor(() -> bean.downloadState == DownloadState.Pause);
        long partial = new File(bean.filePath).length();
        // A partial file proves the pause interrupted the transfer rather than letting it finish
        // or never start.
        assertTrue(partial > 0 && partial < 3000000);

        // Clicking the paused row resumes it, which asks for the service again, so the queue is
        // drained a second time.
        row(list, 0).performClick();
        runStartedServices();
        waitFor(() -> bean.downloadState == DownloadState.Complete);
        // The content check catches a resumed transfer that appended from the wrong offset or
        // restarted without truncating.
        assertFileBytes(new File(bean.filePath), 3000000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        // After completion the list still holds a single entry, now drawn with view type 0.
        assertEquals(0, list.getAdapter().getItemViewType(0));
    }

    /** App details: 下载 shows the running download's progress, then 安装 once the file is there. */
    @Test
    public void appDetailsDownloadShowsProgressThenInstall() throws Exception {
        App bean = new App();
        bean.id = 7;
        bean.name = "示例应用";
        bean.apkid = "com.example.demo";
        bean.logo_url = "http://images.example/app/7.png";
        bean.down_url = "http://m.search.example/files/3000000.apk";
        Intent in = new Intent(app, AppInfoActivity.class).putExtra("app_bean", bean);
        AppInfoActivity info = Robolectric.buildActivity(AppInfoActivity.class, in).setup().get();
        TextView status = (TextView) info.findViewById(R.id.app_status);
        ProgressBar progress = (ProgressBar) info.findViewById(R.id.download_progress);
        assertEquals("下载", status.getText().toString());
        status.performClick();
        runStartedServices();
        // A one-element array, because the lambda can only capture variables that never change.
        boolean[] midway = new boolean[1];
        waitFor(() -> {
            // Records whether any poll saw the bar strictly between 0 and 100, so a jump straight
            // to done would fail the test.
            midway[0] |= progress.getProgress() > 0 && progress.getProgress() < 100;
            return "安装".equals(status.getText().toString());
        });
        assertTrue(midway[0]);
        assertEquals("安装", status.getText().toString());
    }

    @Test
    public void resumeWithoutNetworkIsRefused() throws Exception {
        String url = "http://m.search.example/files/5000.bin";
        // The entry is created already paused and added straight to the manager, so the list shows
        // a paused row without any transfer having run.
        DownloadBean bean = DownloadManager.getInstance().createDownloadBean("application/octet-stream", "UA", url, "x.bin", null, null);
        bean.downloadState = DownloadState.Pause;
        DownloadManager.getInstance().addDownload(bean);
        ListView list = openDownloadsScreen();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means the resume click must be refused before any service is asked
        // for.
        shadowOf(cm).setActiveNetworkInfo(null);

        row(list, 0).performClick();
        assertEquals(app.getString(R.string.download_no_network), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
        // Both checks matter: no service intent was queued, and the bean kept its paused state.
        assertEquals(DownloadState.Pause, bean.downloadState);
    }

    /** Outside downloads ("download.<pkg>") join the list; delete one with its file, then clear all without. */
    @Test
    public void outsideDownloadsListedDeletedAndCleared() throws Exception {
        File dir = new File(app.getExternalFilesDir(null), "out");
        dir.mkdirs();
        File a = new File(dir, "a.txt");
        File b = new File(dir, "b.txt");
        java.nio.file.Files.write(a.toPath(), new byte[10]);
        java.nio.file.Files.write(b.toPath(), new byte[20]);
        for (File f : new File[]{a, b}) {
            // The files are 10 and 20 bytes, so the URLs end in 10.txt and 20.txt; b is sent last.
            app.sendBroadcast(new Intent("download." + app.getPackageName()).putExtra("Status", true)
                    .putExtra("Url", "http://m.search.example/files/" + f.length() + ".txt").putExtra("Path", dir.getPath())
                    .putExtra("Name", f.getName()).putExtra("MimeType", "text/plain").putExtra("Size", f.length()));
        }
        ListView list = openDownloadsScreen();
        assertEquals(2, list.getAdapter().getCount());
        View newest = row(list, 0);
        // The entry broadcast last is expected at row 0.
        assertEquals("b.txt", ((TextView) newest.findViewById(R.id.download_item_title)).getText().toString());
        waitFor(() -> stored().size() == 2);

        newest.findViewById(R.id.download_item_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_checkbox)).setChecked(true);
        click(R.id.button_ensure);
        assertFalse(b.exists());
        assertEquals(1, list.getAdapter().getCount());
        waitFor(() -> stored().size() == 1);
        assertEquals("a.txt", stored().get(0).fileName);

        // Clear-all leaves files alone, so a.txt survives while both the list and the database end
        // up empty.
        list.getRootView().findViewById(R.id.clean_his_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.button_ensure);
        assertTrue(a.exists());
        assertEquals(0, list.getAdapter().getCount());
        waitFor(() -> stored().isEmpty());
        assertTrue(stored().isEmpty());
    }

    /**
     * Reads the message text of whichever dialog opened most recently.
     */
    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView_message)).getText().toString();
    }

    /** An outside request asks first; a second request for a finished file offers "view it". */
    @Test
    public void outsideRequestConfirmScreen() throws Exception {
        String url = "http://m.search.example/files/4096.txt";
        // The percent-encoded name is expected to be shown and saved as "notes one.txt", and 4096
        // bytes to be shown as "4.0KB", which is 4096 / 1024.
        Intent in = new Intent(app, GaiaEventActivity.class).putExtra("url", url).putExtra("name", "notes%20one.txt")
                .putExtra("type", "text/plain").putExtra("size", 4096L);
        Activity first = Robolectric.buildActivity(GaiaEventActivity.class, in).setup().get();
        assertEquals(app.getString(R.string.ensure_download, "notes one.txt", "4.0KB"), dialogMessage());
        click(R.id.button_ensure);
        // Accepting the dialog finishes the transparent request activity while the download goes
        // on without it.
        assertTrue(first.isFinishing());
        runStartedServices();
        DownloadBean bean = DownloadManager.getInstance().findDownloadByUrl(url);
        waitFor(() -> bean.downloadState == DownloadState.Complete);
        assertEquals("notes one.txt", bean.fileName);
        assertEquals(4096, new File(bean.filePath).length());
        assertEquals("text/plain", bean.mimeType);

        // The same intent again, for a file already complete, gets the redownload prompt;
        // confirming only finishes the activity and queues no service.
        Activity second = Robolectric.buildActivity(GaiaEventActivity.class, in).setup().get();
        assertEquals(app.getString(R.string.ensure_redownload), dialogMessage());
        click(R.id.button_ensure);
        assertTrue(second.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void downloadPathScreenListsVolumesAndSetsRoot() throws Exception {
        File internal = new File(DownloadPathManager.getExternalRoot());
        File sd = new File(app.getCacheDir(), "sdcard1");
        sd.mkdirs();
        StorageManager sm = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        // A primary, non-removable volume at the app's external root, plus a removable one under
        // the cache directory standing in for an SD card.
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("internal", internal, "Internal", android.os.Process.myUserHandle(),
                Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsRemovable(false).build());
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("sd", sd, "SD", android.os.Process.myUserHandle(),
                Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        // 1000 blocks with 250 available means 750 used, so the SD row's usage bar should read 750
        // / 1000 = 75 percent.
        ShadowStatFs.registerStats(sd, 1000, 250, 250);

        Activity a = Robolectric.buildActivity(SettingDownloadPathActivity.class).setup().get();
        ViewGroup rows = (ViewGroup) a.findViewById(R.id.download_path_list);
        assertEquals(2, rows.getChildCount());
        assertEquals(app.getString(R.string.string_setting_download_path_internal),
                ((TextView) rows.getChildAt(0).findViewById(R.id.download_path_name)).getText().toString());
        assertEquals(app.getString(R.string.string_setting_download_path_sdcard),
                ((TextView) rows.getChildAt(1).findViewById(R.id.download_path_name)).getText().toString());

        // Picking the SD row makes it the download root; the download directory then sits under
        // that volume's Android/data tree, and the full-path label shows it.
        rows.getChildAt(1).performClick();
        assertEquals(sd.getPath(), DownloadPathManager.getDownloadRootPath());
        assertTrue(DownloadPathManager.getDownloadDir().startsWith(sd.getPath() + "/Android/data/"));
        assertEquals(app.getString(R.string.string_setting_download_path_current_path, DownloadPathManager.getDownloadDir()),
                ((TextView) a.findViewById(R.id.download_path_fullpath)).getText().toString());
        assertEquals(75, ((android.widget.ProgressBar) rows.getChildAt(1).findViewById(R.id.download_path_size_progress)).getProgress());
    }
}
