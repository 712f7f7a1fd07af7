/*
 * Process-wide singleton that holds the compiled ad rules and the counters of filtered urls. The
 * rule list starts empty, so matches finds nothing until initAdPatterns has run; it can run again
 * and swaps in the new list. matches checks the MsoConfig switch on every call, then tries the
 * rules in file order and stops at the first full match, which it counts. The counters live in the
 * ad_filter shared preferences, so they survive restarts.
 */
package com.qihoo.gaia.browser.feature.Feature_AdFilter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.WebView;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.bean.MsoConfig;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

/**
 * Ad url rules, one regular expression per line of the asset conf/ad_patterns.txt, applied only
 * while the adblock switch of the MsoConfig is on. Every filtered url is counted, per month and
 * since the last report.
 */
public class AdPattern {
    private static final String PATTERN_FILE = "conf/ad_patterns.txt";
    private static final String PREFS = "ad_filter";
    /**
     * Created lazily by get and kept for the life of the process.
     */
    private static AdPattern sInstance;

    private final Context mContext;
    /**
     * Copy-on-write, so matching on WebView threads can iterate over the rules while
     * initAdPatterns replaces them, without a lock.
     */
    private final List<Pattern> mPatterns = new CopyOnWriteArrayList<Pattern>();

    private AdPattern(Context context) {
        mContext = context;
    }

    public static synchronized AdPattern get(Context context) {
        if (sInstance == null) {
            // Only the application context is kept, so holding the singleton never keeps an
            // activity alive.
            sInstance = new AdPattern(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Reads the rules again; a line starting with # is a comment.
     */
    public void initAdPatterns() {
        List<Pattern> patterns = new ArrayList<Pattern>();
        try {
            // Any failure, including a line that is not a valid regular expression, ends the read.
            // The rules compiled before it are kept and still replace the old list.
            BufferedReader reader = new BufferedReader(new InputStreamReader(mContext.getAssets().open(PATTERN_FILE), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() > 0 && !line.startsWith("#")) {
                    patterns.add(Pattern.compile(line));
                }
            }
            reader.close();
        } catch (Exception e) {
            LogUtil2.logException(e);
        }
        // The old rules are cleared before the new ones are added, so running this again never
        // leaves the same rule in the list twice.
        mPatterns.clear();
        mPatterns.addAll(patterns);
    }

    public boolean isEnabled() {
        MsoConfig config = QihooApplication.getInstance().getMsoConfig();
        // Filtering stays off while the config or its adblock part is missing, so nothing is
        // filtered before the config has loaded.
        return config != null && config.getAdblock() != null && config.getAdblock().isIsblock();
    }

    /**
     * True, and counted, when url is an ad that is filtered. The page the view shows (curUrl) is
     * never filtered itself.
     */
    public boolean matches(String url, String curUrl, WebView view) {
        // Skipping curUrl means a page is never blocked as its own url. shouldInterceptRequest
        // passes null for curUrl, so on that path every url is tested.
        if (TextUtils.isEmpty(url) || url.equals(curUrl) || !isEnabled()) {
            return false;
        }
        for (Pattern p : mPatterns) {
            // matches() needs the whole url to fit the pattern, not just part of it, so a rule
            // must cover the full url, for example with leading and trailing wildcards.
            if (p.matcher(url).matches()) {
                count();
                return true;
            }
        }
        return false;
    }

    private static String thisMonth() {
        // yyyyMM key taken from the device clock in the default time zone. Comparing it with the
        // stored key shows whether the month has changed.
        return new SimpleDateFormat("yyyyMM", Locale.US).format(new Date());
    }

    private synchronized void count() {
        SharedPreferences sp = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String month = thisMonth();
        // A stored month that differs from the current one restarts the month count. For example,
        // a stored previous month with count 40 gives 0 + 1 = 1 for this month, while total still
        // grows by one.
        int monthCount = month.equals(sp.getString("month", "")) ? sp.getInt("month_count", 0) : 0;
        // The month key, the month count and the total are written in one commit, so they always
        // change together.
        sp.edit().putString("month", month).putInt("month_count", monthCount + 1)
                .putInt("total", sp.getInt("total", 0) + 1).commit();
    }

    public synchronized int GetThisMonthFilterCount() {
        SharedPreferences sp = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Returns 0 once the month has turned, even before count has run in the new month.
        return thisMonth().equals(sp.getString("month", "")) ? sp.getInt("month_count", 0) : 0;
    }

    /**
     * The count since the last call.
     */
    public synchronized int GetTotalCountAndClear() {
        SharedPreferences sp = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The read and the reset happen under the same lock as count, so no filtered url counted
        // between them is lost.
        int total = sp.getInt("total", 0);
        sp.edit().putInt("total", 0).commit();
        return total;
    }
}
