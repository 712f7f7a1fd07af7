/*
 * Measures search response time using words read from words.txt on external storage. A
 * TestStartEvent loads the words, adds the search and browser fragments when their views are not
 * set, and waits until setInputViews supplies them. TestRunner then opens the search, fills the
 * input with the search URL plus the current word, clicks and records the start time. runNextTest
 * ends the current measurement, logs its time and the running average, and after one second starts
 * the next word until the list runs out. getInstance creates the shared tester and registers it on
 * the event bus.
 */
package com.qihoo.gaia;

import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.gaia._eventdefs.ApplicationEvents;
import com.qihoo.gaia.activity.BaseActivity;
import com.qihoo.gaia.browser.multitab.ui.BrowserFragment;
import com.qihoo.gaia.fragment.SearchFloatFragment;
import com.qihoo.gaia.view.searchview.SearchParams;
import com.qihoo.gaia.view.searchview.SearchType;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.msearchpublic.util.Log;
import com.qihoo.haosou.msearchpublic.util.ToastUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于测试搜索响应性能
 */
public final class SearchPerformanceTester {
    private final String logTag = "Performance";
    /**
     * Guards creation of the shared instance so two threads cannot both create one.
     */
    private static Object lock = new Object();
    private static SearchPerformanceTester instance = null;
    private boolean registered = false;

    private TextView searchView;
    private String searchUrl = "http://192.168.0.2:8080/?q=";
    private EditText searchInput;
    private View contentView;

    private List<String> testWords = null;
    private TestRunner testRunner = null;

    public static SearchPerformanceTester getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new SearchPerformanceTester();
                }
                // Registration happens inside the lock only on calls that found no instance; the
                // flag then keeps register() from registering again.
                QEventBus.getEventBus().register(instance);
                instance.registered = true;
            }
        }
        return instance;
    }

    public SearchPerformanceTester() {
    }

    public boolean isRegistered() {
        return registered;
    }

    public void register() {
        if (!registered) {
            registered = true;
            QEventBus.getEventBus().register(this);
        }
    }

    public void setSearchUrl(String searchUrl) {
        this.searchUrl = searchUrl;
    }
    public String getSearchUrl() {
        return searchUrl;
    }

    /** The search input is also the view clicked to open the search. */
    public void setInputViews(EditText searchInput, View contentView) {
        this.searchView = searchInput;
        this.searchInput = searchInput;
        this.contentView = contentView;
    }

    /**
     * The words are loaded once. A missing file leaves testWords null, so the next event tries
     * again. The list exists before reading starts, so a read error part-way through keeps the
     * partial list and returns true, while an empty list is dropped so the next event tries again.
     */
    private boolean loadTestWords() {
        if (testWords == null) {
            FileInputStream is = null;
            InputStreamReader isr = null;
            BufferedReader br = null;
            try {
                String strPath = Environment.getExternalStorageDirectory() + "/words.txt";
                File file = new File(strPath);
                if (file.exists()) {
                    is = new FileInputStream(strPath);
                    isr = new InputStreamReader(is, "utf-8");
                    br = new BufferedReader(isr);
                    testWords = new ArrayList<String>(200);
                    String line;
                    while ((line = br.readLine()) != null) {
                        testWords.add(line);
                    }
                }
            } catch (Exception ex) {
            } finally {
                try {
                    if (br != null) {
                        br.close();
                    }
                    if (isr != null) {
                        isr.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException ioe) {
                }
            }
        }
        if (testWords != null && testWords.isEmpty()) {
            testWords = null;
        }
        return (testWords != null);
    }

    /**
     * At most one runner exists at a time. It is dropped in runNextTest when the word list runs
     * out, after which a new test can start.
     */
    private void startTestRunner() {
        if (testRunner == null) {
            testRunner = new TestRunner();
            testRunner.start();
        }
    }

    public static class TestStartEvent {

    }

    private class TestStarter implements Runnable {

        @Override
        public void run() {
            // Both views must be set by setInputViews; until then the check repeats every second
            // without limit. An empty suggestion query is posted before the runner starts.
            if (searchView != null && contentView != null) {
                QEventBus.getEventBus().post(new ApplicationEvents.SearchSuggestionEvent("",
                        SearchType.WebPage.ordinal(),
                        SearchParams.TabMode.currTab,
                        SearchParams.OpenMode.keep));
                startTestRunner();
            } else {
                Handler handle = new Handler();
                handle.postDelayed(new TestStarter(), 1000);
            }
        }

    }

    public void onEventMainThread(TestStartEvent event) {
        if (loadTestWords()) {
            // The current activity is cast to BaseActivity, and each fragment is added only while
            // its view is still unset.
            if (searchView == null) {
                ((BaseActivity) QihooApplication.getInstance().getCurrentActivity())
                        .getFragments().add(SearchFloatFragment.class);
            }

            if (contentView == null) {
                ((BaseActivity) QihooApplication.getInstance().getCurrentActivity())
                        .getFragments().add(BrowserFragment.class);
            }
            Handler handle = new Handler();
            handle.post(new TestStarter());
        } else {
            ToastUtils.showToast(QihooApplication.getInstance().getCurrentActivity(),
                    "加载测试用词典错误，请将words.txt放到SD卡根目录！");
        }
    }

    public void runNextTest() {
        // Ignored until the runner's delayed step has set running, so calls before a measurement
        // begins change nothing.
        if (testRunner == null || !testRunner.isRunning()) {
            return;
        }

        testRunner.finish();
        // Example with three words: after the third measurement, index goes from 2 to 3, which is
        // not below the size of 3, so the runner is dropped instead of restarted.
        if (testRunner.advance()) {
            Handler handle = new Handler();
            handle.postDelayed(new Runnable() {

                @Override
                public void run() {
                    testRunner.start();
                }

            }, 1000);
        } else {
            testRunner = null;//test finish
        }
    }

    private class TestRunner {
        private int index;
        private long startTime;
        private long totalElapsed;
        private boolean running;

        /**
         * Opens the search by clicking the search view. One second later it fills the input,
         * clicks the content view and records the start time, so the delay is not part of the
         * measurement.
         */
        public void start() {
            searchView.performClick();

            Handler handle = new Handler();
            handle.postDelayed(new Runnable() {

                @Override
                public void run() {
                    searchInput.setText(getSearchUrl() + testWords.get(index));
                    startTime = System.currentTimeMillis();
                    contentView.callOnClick();
                    running = true;

                    Log.d(logTag, "Start: " + startTime);
                }

            }, 1000);
        }

        public void finish() {
            // A start time of zero means no measurement since advance reset it; nothing is added
            // to the totals.
            if (startTime == 0) {
                Log.d(logTag, "Invalid test records");
            } else {
                long endTime = System.currentTimeMillis();
                long elapsed = endTime - startTime;

                Log.d(logTag, "Finished: " + endTime);
                Log.d(logTag, "Result :" + elapsed);

                totalElapsed += elapsed;
                // Integer average over index + 1 runs: times of 300 and 500 ms give a total of 800
                // and log "Average: 2 400" at index 1.
                Log.d(logTag, "Average: " + (index + 1)
                        + " " + totalElapsed / (index + 1));

                running = false;
            }
        }

        public boolean advance() {
            ++index;
            if (index >= testWords.size()) {
                return false;
            }
            if (index == 0) {
                totalElapsed = 0;
            }
            // Cleared so that a finish without a fresh start is reported as invalid.
            startTime = 0;
            return true;
        }

        public boolean isRunning() {
            return running;
        }
    }

}
