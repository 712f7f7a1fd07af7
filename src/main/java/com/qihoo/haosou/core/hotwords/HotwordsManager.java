/*
 * Supplies the hot-word list to listeners as a sticky event on the event bus, drawing on a cached
 * JSON file and a network endpoint. prepare posts the cached list, or a built-in default, when no
 * sticky event exists yet. It then starts a network fetch when the cache file is more than five
 * minutes old. Both jobs run on one single-thread executor, so they run in the order queued, and a
 * successful fetch reposts the sticky event after the cached one and rewrites the cache. File
 * locks on lock files in the cache directory keep processes from reading, writing or fetching at
 * the same moment.
 */
package com.qihoo.haosou.core.hotwords;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.core.data.bean.HotwordItem;
import com.qihoo.haosou.core.sdk.CoreSdk;
import com.qihoo.haosou.core.floatwindow.FinalHttp;
import com.qihoo.haosou.core.http.RequestParams;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotwordsManager {

    /**
     * Event payload that wraps a list of hot-word items.
     */
    public static class HotwordsEvent {
        public List<HotwordItem> items;

        public HotwordsEvent(List<HotwordItem> items) {
            this.items = items;
        }
    }

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static HotwordsManager instance = new HotwordsManager();
    /**
     * One worker thread, so a queued cache read always finishes before a fetch queued after it
     * starts.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * True while a network fetch task is running; fetchFromNetwork schedules nothing while it is
     * set.
     */
    private static AtomicBoolean fetching = new AtomicBoolean(false);

    private HotwordsManager() {

    }

    public static HotwordsManager getInstance() {
        return instance;
    }

    /**
     * Returns null for empty input or any JSON error, including one item missing title,
     * recordTime, search_word, stats or n, so a single bad entry discards the whole list. A stats
     * value of "new" sets isNew and "hot" sets isHot, after trimming; anything else sets neither.
     * rising is true when either is set, text copies title and tag copies search_word.
     */
    private List<HotwordItem> parseResponse(String jsonResponse) {
        if (TextUtils.isEmpty(jsonResponse)) {
            LogUtil2.assertTrue(false, "HotwordsManager::parseJSONResponse, jsonResponse is empty!");
        } else {
            try {
                List<HotwordItem> items = new ArrayList<HotwordItem>();
                JSONObject jsonObject = new JSONObject(jsonResponse);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); ++i) {
                    HotwordItem item = new HotwordItem();
                    JSONObject obj = jsonArray.getJSONObject(i);
                    item.title = obj.getString("title");
                    item.recordTime = obj.getString("recordTime");
                    item.searchWord = obj.getString("search_word");
                    String stats = obj.getString("stats").trim();
                    if (stats.equals("new")) {
                        item.isNew = true;
                    } else if (stats.equals("hot")) {
                        item.isHot = true;
                    }
                    item.count = obj.getInt("n");
                    item.text = item.title;
                    item.tag = item.searchWord;
                    item.rising = item.isNew || item.isHot;
                    items.add(item);
                }
                return items;
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reads to end of stream in 1024-byte chunks. On an IOException it returns whatever was read
     * so far. Bytes are decoded with the platform default charset, matching how persistHotwords
     * encodes them.
     */
    private String readStream(FileInputStream is) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            while (true) {
                int len;
                len = is.read(buffer);
                if (len == -1) {
                    break;
                }
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] data = out.toByteArray();
        String content = new String(data);
        return content;
    }

    /**
     * Reads and parses hotwords.json from the app's private files while holding an exclusive lock
     * on hotwords.lock. Any failure, such as a missing file or bad JSON, leaves result null and
     * falls through to the embedded default list.
     */
    private List<HotwordItem> readPersistedHotwords(Context context) {
        List<HotwordItem> result = null;
        RandomAccessFile raf = null;
        FileLock fileLock = null;
        FileInputStream fis = null;
        try {
            File workingDir = context.getCacheDir();
            File lockFile = new File(workingDir, "hotwords.lock");
            raf = new RandomAccessFile(lockFile, "rw");
            // lock blocks until any other holder releases it, unlike the tryLock used by the
            // writer.
            fileLock = raf.getChannel().lock(0, Long.MAX_VALUE, false);
            // An invalid lock is only logged; reading still proceeds as long as the lock object is
            // non-null.
            if (fileLock == null || !fileLock.isValid()) {
                //此处为错误情况，只记录日志，不影响正常流程
                LogUtil2.assertTrue(false, "HotwordsManager::getPersistedHotWords, can not get fileLock!");
            }
            if (fileLock != null) {
                fis = context.openFileInput("hotwords.json");
                String jsonResponse = readStream(fis);
                result = parseResponse(jsonResponse);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fileLock != null) {
                    fileLock.release();
                }
                if (raf != null) {
                    raf.close();
                }
                context.deleteFile("hotwords.lock");
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        // Fallback list embedded as JSON so listeners receive items even before any fetch has
        // succeeded.
        if (result == null) {
            //读取本地失败，赋给默认值
            String jsonResponse = "{\"timestamp\":\"195110\",\"data\":[{\"title\":\"爸爸去哪\",\"search_word\":\"爸爸去哪\",\"n\":20560,\"recordTime\":\"2014-01-06 12:01:26\",\"stats\":\"new\"},{\"title\":\"盘点五大网络爽文\",\"search_word\":\"小说\",\"n\":8490,\"recordTime\":\"2014-01-06 18:15:00\",\"stats\":\"\"},{\"title\":\"最新黄金价格\",\"search_word\":\"黄金价格\",\"n\":6120,\"recordTime\":\"2014-01-06 18:13:12\",\"stats\":\"\"},{\"title\":\"汽车违章查询\",\"search_word\":\"查违章\",\"n\":14626,\"recordTime\":\"2014-01-06 12:03:33\",\"stats\":\"\"},{\"title\":\"手机斗地主\",\"search_word\":\"手机斗地主\",\"n\":15265,\"recordTime\":\"2014-01-06 12:02:51\",\"stats\":\"new\"},{\"title\":\"双色球开奖结果\",\"search_word\":\"双色球\",\"n\":9190,\"recordTime\":\"2014-01-06 12:00:15\",\"stats\":\"\"}]}";
            result = parseResponse(jsonResponse);
        }
        return result;
    }

    /**
     * Uses tryLock, which returns null at once when another process holds the lock. In that case
     * nothing is written and this response is not cached. MODE_PRIVATE replaces any earlier
     * content of the file.
     */
    private void persistHotwords(Context context, String jsonResponse) {
        RandomAccessFile raf = null;
        FileLock fileLock = null;
        FileOutputStream fos = null;
        try {
            File workingDir = context.getCacheDir();
            File lockFile = new File(workingDir, "hotwords.lock");
            raf = new RandomAccessFile(lockFile, "rw");
            fileLock = raf.getChannel().tryLock(0, Long.MAX_VALUE, false);
            if (fileLock != null && fileLock.isValid()) {
                fos = context.openFileOutput("hotwords.json", Context.MODE_PRIVATE);
                fos.write(jsonResponse.getBytes());
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (fileLock != null) {
                    fileLock.release();
                }
                if (raf != null) {
                    raf.close();
                }
                context.deleteFile("hotwords.lock");
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Stale when the file is more than 300000 ms (five minutes) old. For example, a file written
     * 200000 ms ago is fresh; one written 300001 ms ago, or a missing file whose lastModified is
     * 0, is stale.
     */
    private boolean isCacheStale(Context context) {
        File f = context.getFileStreamPath("hotwords.json");
        //文件修改时间，如果文件不存在，返回0
        long timeStamp = f.lastModified();
        long nowTimeStamp = System.currentTimeMillis();
        if (nowTimeStamp - timeStamp > 300000) {
            return true;
        }
        return false;
    }

    public void prepare(Context context) {
        // A sticky event means a list was already posted in this process, so the cache is not read
        // again.
        HotwordsEvent hotwordsEvent = QEventBus.getEventBus().getStickyEvent(CoreSdk.HotwordListEvent.class);
        if (hotwordsEvent == null) {
            postPersistedHotwords(context.getApplicationContext());
        }
        // Checked independently of the sticky event, so a missing cache file always queues a fetch
        // behind the cache read.
        if (isCacheStale(context.getApplicationContext())) {
            fetchFromNetwork(context.getApplicationContext());
        }
    }

    private void fetchFromNetwork(final Context context) {
        if (context == null || executor == null) {
            LogUtil2.check(false);
            return;
        }
        // A fetch is already running, so no second task is queued.
        if (fetching.get()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                RandomAccessFile raf = null;
                FileLock fileLock = null;
                try {
                    // The flag is set inside the task, so it is raised only once the worker
                    // actually starts.
                    fetching.set(true);
                    File workingDir = context.getCacheDir();
                    File lockFile = new File(workingDir, "hotwords_http.lock");
                    raf = new RandomAccessFile(lockFile, "rw");
                    // A separate lock file; if another process holds it, this fetch is skipped
                    // without any log.
                    fileLock = raf.getChannel().tryLock(0, Long.MAX_VALUE, false);
                    if (fileLock != null && fileLock.isValid()) {
                        FinalHttp finalHttp = new FinalHttp();
                        Object obj = finalHttp.getSyncWithParams("http://m.search.example/mhtml/app_index/app_news.json?src=gaia_app_index_hotwords", (RequestParams) null);
                        // Any non-string or empty result is only logged; nothing is posted or
                        // cached.
                        if (obj instanceof String && !TextUtils.isEmpty((String) obj)) {
                            String jsonResponse = (String) obj;
                            List<HotwordItem> items = parseResponse(jsonResponse);
                            // Only a response that parses is posted and written, so the cache file
                            // receives only JSON this parser accepted.
                            if (items != null) {
                                // Posted before persisting, so listeners get the new list even if
                                // writing the cache fails.
                                QEventBus.getEventBus().postSticky(new CoreSdk.HotwordListEvent(items));
                                persistHotwords(context, jsonResponse);
                            }
                        } else {
                          LogUtil2.assertTrue(false, "Hotwords HTTP response object invalid!");
                        }
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                } finally {
                    try {
                        if (fileLock != null) {
                            fileLock.release();
                        }
                        if (raf != null) {
                            raf.close();
                        }
                        context.deleteFile("hotwords_http.lock");
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    // Cleared in finally, so later prepare calls can fetch again after any
                    // failure.
                    fetching.set(false);
                }
            }
        });
    }

    /**
     * Posts whatever readPersistedHotwords returns: the cached list, the default list, or null if
     * even the default fails to parse.
     */
    private void postPersistedHotwords(final Context context) {
        if (context == null || executor == null) {
            LogUtil2.check(false);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<HotwordItem> items = readPersistedHotwords(context);
                QEventBus.getEventBus().postSticky(new CoreSdk.HotwordListEvent(items));
            }
        });
    }
}
