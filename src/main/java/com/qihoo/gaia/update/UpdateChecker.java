/*
 * check adds the once-a-day gate, and checkNow does the request, sorts the JSON reply into a
 * result and posts it. get is the shared HTTP helper that PullDataManager and UpdateInstaller also
 * reach through fetch. The result is returned from the worker thread at once, but the event is
 * built on the main thread, where a finished download of the same url turns result 3 into 4. The
 * caller can therefore see 3 while the bus gets 4.
 */
package com.qihoo.gaia.update;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gaia._eventdefs.ApplicationEvents;
import com.qihoo.gaia.config.UrlConfig;
import com.qihoo.gaia.download.DownloadBean;
import com.qihoo.gaia.download.DownloadManager;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.msearchpublic.util.DateUtil;
import com.qihoo.haosou.msearchpublic.util.DeviceUtils;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.haosou.msearchpublic.util.PrefUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Asks the update server for the newest version (blocking; call it off the main thread). The
 * answer {"errno":0,"version_code":n,"version_name":s,"url":apk,"desc":s} is posted as an
 * ApplicationEvents.ActivityResultEvent on the checker's bus:
 * 0 no update, 1 timeout, 2 error, 3 new update, 4 new update already downloaded (installed on
 * exit). The intent carries version_name, version_code, url, desc and, for 4, path.
 */
public class UpdateChecker {

    /**
     * The query string is left open: checkNow appends vc= right after it.
     */
    public static final String UPDATE_URL = "http://m.search.example/mhtml/gaia_app/update.json?";

    public static final int RESULT_NO_UPDATE = 0;
    public static final int RESULT_TIMEOUT = 1;
    public static final int RESULT_ERROR = 2;
    public static final int RESULT_NEW_UPDATE = 3;
    public static final int RESULT_RESERVED_UPDATE = 4;

    /**
     * Null selects the default bus. Otherwise it is the name of the bus that receives the event.
     */
    private final String bus;

    /** Results go to the default bus (the browser). */
    public UpdateChecker() {
        this(null);
    }

    /** Results go to the named bus, e.g. "SettingsActivity" for a check the user started there. */
    public UpdateChecker(String bus) {
        this.bus = bus;
    }

    /**
     * The automatic check: at most once a day.
     */
    public void check() {
        String today = DateUtil.formatToday();
        // getString2 reads and putString writes the same key. The date is stored before the
        // request, so a failed or timed-out check still counts for today unless onCheckTimeout
        // clears it.
        if (today.equals(PrefUtils.getString2("update_check_date", ""))) {
            return;
        }
        PrefUtils.putString("update_check_date", today);
        checkNow();
    }

    /**
     * Blocking check; the result event is posted from the main thread, where the download list
     * tells a new update from one already downloaded.
     */
    public int checkNow() {
        // Filled only for a new update. The posted Runnable captures it and may add path, which is
        // why it is final.
        final Intent intent = new Intent();
        int result;
        try {
            JSONObject json = new JSONObject(get(UPDATE_URL + "vc=" + DeviceUtils.getAppVersionCode()
                    + UrlConfig.buildStatParams()));
            // A missing errno reads as -1, so a reply without one counts as an error.
            if (json.optInt("errno", -1) != 0) {
                result = RESULT_ERROR;
            } else if (json.optInt("version_code", 0) <= DeviceUtils.getAppVersionCode()) {
                result = RESULT_NO_UPDATE;
            } else {
                intent.putExtra("version_code", json.optInt("version_code"));
                intent.putExtra("version_name", json.optString("version_name"));
                intent.putExtra("url", json.optString("url"));
                intent.putExtra("desc", json.optString("desc"));
                result = RESULT_NEW_UPDATE;
            }
        } catch (SocketTimeoutException e) {
            result = RESULT_TIMEOUT;
        } catch (Exception e) {
            LogUtil2.logException(e);
            result = RESULT_ERROR;
        }
        final int code = result;
        // A Handler on the main looper can be created from any thread. The download lookup runs
        // there, possibly after checkNow has already returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int resultCode = code;
                if (resultCode == RESULT_NEW_UPDATE) {
                    // Matched by the apk url. A finished download of that url means the file is
                    // already on the device.
                    DownloadBean done = DownloadManager.getInstance().findFinishedDownload(intent.getStringExtra("url"));
                    if (done != null) {
                        intent.putExtra("path", done.filePath);
                        resultCode = RESULT_RESERVED_UPDATE;
                    }
                }
                ApplicationEvents.ActivityResultEvent event = new ApplicationEvents.ActivityResultEvent(resultCode, intent);
                // A null bus posts to the default bus.
                if (bus == null) {
                    QEventBus.getEventBus().post(event);
                } else {
                    QEventBus.getEventBus(bus).post(event);
                }
            }
        });
        // Never RESULT_RESERVED_UPDATE, because the change to 4 happens only in the posted event.
        return result;
    }

    private static String get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // 10000 ms each for connecting and reading. Exceeding either throws
        // SocketTimeoutException, which checkNow maps to RESULT_TIMEOUT.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            // Any status other than 200 throws, so a 204 or 304 counts as an error too.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("http " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Reads in 4 KB chunks until the stream ends, holding the whole body in memory.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the response declares.
            return out.toString("utf-8");
        } finally {
            // The finally block disconnects on both paths, including the throw for a bad status.
            conn.disconnect();
        }
    }

    /**
     * Package-private, so the other update classes reuse the same timeouts and status check.
     */
    static String fetch(String url) throws Exception {
        return get(url);
    }
}
