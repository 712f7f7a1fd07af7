/*
 * Holds the server url templates as static fields and builds request urls from them, passing every
 * caller value through encode first. It also classifies urls: extractUrl tells typed text apart
 * from a search query, and getHost lowercases a url's host for the list checks. Those checks read
 * the server config or the website trie from the application instance. readTotalMemoryGb reports
 * the device RAM.
 */
package com.qihoo.gaia.config;

import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import com.amap.api.location.AMapLocation;
import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.bean.MsoConfig;
import com.qihoo.gaia.bean.WebsiteTrie;
import com.qihoo.gaia.view.searchview.SearchType;
import com.qihoo.haosou.msearchpublic.endpoint.SearchConfig;
import com.qihoo.haosou.msearchpublic.util.DeviceUtils;
import com.qihoo.haosou.msearchpublic.util.LocationParams;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Server addresses of the app and the helpers that build its request urls.
 */
public class UrlConfig {

    /**
     * These fields are not final, so they can be reassigned at runtime; the builders read the
     * current value on every call.
     */
    public static String collectionUrl = "http://m.search.example/mhtml/collection/api";
    public static String recommendUrl = "http://m.search.example/mhtml/app_index/app_news.json?src=gaia_app_index_hotwords";
    public static String feedbackUrl = "http://info.search.example/feedback.html";
    public static String forumUrl = "http://bbs.search.example/forum.php";
    public static String soAppUrl = "http://m.search.example/mhtml/app/index.html";
    public static String weiboUrl = "http://m.weibo.example/searchapp";
    public static String h5Format = "http://m.search.example/mhtml/gaia_app/intro.html?v=%s";
    public static String guessUrlFormat = "http://m.search.example/mhtml/gaia_app/guess.json?uid=%s";
    public static String uninstallPageUrl = "http://info.search.example/uninstall.html";
    public static String uninstallCountUrl = "http://stats.example/gaia_app/uninstall.htm";

    public static String homeSearchFormat = "http://m.search.example/s?q=%s";
    public static String newsSearchFormat = "http://m.news.search.example/ns?q=%s";
    public static String softwareSearchFormat = "http://m.app.search.example/search?q=%s";
    public static String videoMiniSearchFormat = "http://m.video.search.example/s?q=%s";
    public static String wallpaperTypeSearchFormat = "http://m.image.search.example/wallpaper?q=%s";
    public static String themeTypeSearchFormat = "http://m.app.search.example/theme?q=%s";
    public static String imageSearchFormat = "http://m.image.search.example/i?q=%s";
    public static String musicSearchFormat = "http://m.music.search.example/s?q=%s";
    public static String mapTypeUrlFormat = "http://m.map.search.example/?k=%s";
    public static String askSearchFormat = "http://m.wenda.search.example/search?q=%s";

    /**
     * Reads the verify id through the application instance rather than a caller's context.
     */
    public static String getDeviceId() {
        return DeviceUtils.getVerifyId(QihooApplication.getInstance());
    }

    /**
     * Query string continuation with the user id, version and channel: "&uid=..&v=..&ch=..".
     */
    public static String buildStatParams() {
        // Starts with "&" so it can be appended to a url that already has a query. The version
        // code is the only value not passed through encode; a null uid, version or channel becomes
        // an empty value.
        return "&uid=" + encode(getDeviceId())
                + "&v=" + encode(DeviceUtils.getAppVersionName())
                + "&vc=" + DeviceUtils.getAppVersionCode()
                + "&ch=" + encode(AppSettings.getChannel());
    }

    /**
     * [0] the page shown after an uninstall, [1] the count url reported for it.
     */
    public static String[] buildUninstallUrls(Context context) {
        // Both urls share one parameter string, so the page and the count report carry the same
        // uid, version and model.
        String params = "?uid=" + encode(DeviceUtils.getVerifyId(context))
                + "&v=" + encode(DeviceUtils.getAppVersionName())
                + "&model=" + encode(DeviceUtils.getBuildModel());
        return new String[]{uninstallPageUrl + params, uninstallCountUrl + params};
    }

    public static String buildFeedbackUrl(Context context) {
        return feedbackUrl + "?uid=" + encode(DeviceUtils.getVerifyId(context))
                + "&v=" + encode(DeviceUtils.getAppVersionName())
                + "&model=" + encode(DeviceUtils.getBuildModel());
    }

    public static Map<String, String> getLocationParams(AMapLocation location) {
        return LocationParams.encryptLocation(location);
    }

    /**
     * Search url of the query for the given vertical; a web search carries flag as its src.
     */
    public static String buildSearchUrl(String query, SearchType type, String flag) {
        String q = encode(query);
        // A null type falls back to WebPage, which takes the default branch.
        if (type == null) {
            type = SearchType.WebPage;
        }
        // App and Game share the software search. WebPage and every type not listed take the
        // default branch, which joins SearchConfig.baseUrl with searchPath filled with the query
        // and the encoded flag. For example, "a b" with Music fills musicSearchFormat with "a+b".
        switch (type) {
            case News: return String.format(newsSearchFormat, q);
            case App:
            case Game: return String.format(softwareSearchFormat, q);
            case Movie: return String.format(videoMiniSearchFormat, q);
            case Image: return String.format(imageSearchFormat, q);
            case Theme: return String.format(themeTypeSearchFormat, q);
            case Wallpaper: return String.format(wallpaperTypeSearchFormat, q);
            case Music: return String.format(musicSearchFormat, q);
            case Map: return String.format(mapTypeUrlFormat, q);
            case Ask: return String.format(askSearchFormat, q);
            default:
                return SearchConfig.baseUrl + String.format(SearchConfig.searchPath, q, encode(flag));
        }
    }

    /**
     * The url the whole text stands for, with "http://" added when it has no scheme; "" when the
     * text is not a url (it is then a search query).
     */
    public static String extractUrl(String text) {
        // Null or empty text yields "", the same result as text that is not a url.
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        String s = text.trim();
        // Any space left after trimming rules the text out as a url, so input of several words is
        // always treated as a query.
        if (s.contains(" ") || !Patterns.WEB_URL.matcher(s).matches()) {
            return "";
        }
        return Uri.parse(s).getScheme() == null || !s.contains("://") ? "http://" + s : s;
    }

    /**
     * Returns exactly extractUrl's result.
     */
    public static String getValidatedUrl(String query) {
        return extractUrl(query);
    }

    public static boolean isAboutBlank(String url) {
        // Null, empty, and "about:blank" in any letter case with surrounding spaces all count as
        // blank.
        return TextUtils.isEmpty(url) || "about:blank".equalsIgnoreCase(url.trim());
    }

    /**
     * Pages whose host is on the server config's image_block_white_list show images even in
     * image-blocking mode.
     */
    public static boolean isImageBlockWhiteListed(String url) {
        // No page is white-listed while the server config is still null.
        MsoConfig cfg = QihooApplication.getInstance().getMsoConfig();
        return cfg != null && hostInList(url, cfg.getImage_block_white_list());
    }

    /**
     * Pages on the server config's ignore_hit_website_list are not taken for search results.
     */
    public static boolean isWhiteListedUrl(String url) {
        MsoConfig cfg = QihooApplication.getInstance().getMsoConfig();
        return cfg != null && hostInList(url, cfg.getIgnore_hit_website_list());
    }

    /**
     * Whether the url's host, or a parent domain of it, is on the illegal-website list (asset
     * illegal_web) that the bawdry filter blocks.
     */
    public static boolean isIllegalWebsite(String url) {
        // getHost lowercases the host, so the trie is searched with lowercase names.
        String host = getHost(url);
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        WebsiteTrie trie = QihooApplication.getInstance().getWebsiteTrie();
        // Each round drops the leftmost label. For "a.b.example.com" the trie is asked about
        // "a.b.example.com", "b.example.com" and "example.com". A last label such as "com" is
        // never looked up, because the loop needs a dot.
        while (host.contains(".")) {
            if (trie.search(host)) {
                return true;
            }
            host = host.substring(host.indexOf('.') + 1);
        }
        return false;
    }

    /**
     * Total RAM in GB from /proc/meminfo, else from ActivityManager.
     */
    public static double readTotalMemoryGb() {
        BufferedReader reader = null;
        try {
            // MemTotal is given in kB, and every digit on the line is kept: "MemTotal: 3912180 kB"
            // gives 3912180, about 3.73 GB after dividing by 1024 twice.
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    long kb = Long.parseLong(line.replaceAll("[^0-9]", ""));
                    return kb / (1024.0 * 1024.0);
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (Exception e) {
            }
        }
        // Reached when the file cannot be read or has no MemTotal line. totalMem is in bytes, so
        // it is divided by 1024 three times.
        ActivityManager am = (ActivityManager) QihooApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem / (1024.0 * 1024.0 * 1024.0);
    }

    private static boolean hostInList(String url, String[] list) {
        String host = getHost(url);
        if (TextUtils.isEmpty(host) || list == null) {
            return false;
        }
        for (String item : list) {
            // An entry matches its own host and every subdomain of it. Because of the leading dot,
            // "example.com" matches "m.example.com" but not "badexample.com".
            if (!TextUtils.isEmpty(item) && (host.equals(item) || host.endsWith("." + item))) {
                return true;
            }
        }
        return false;
    }

    private static String getHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Text without "://" is parsed as if it were http, so a bare "example.com/path" still
        // yields the host. The host is lowercased, and the result is null when Uri finds no host.
        String host = Uri.parse(url.contains("://") ? url : "http://" + url).getHost();
        return host == null ? null : host.toLowerCase();
    }

    private static String encode(String s) {
        try {
            // A null value and an encoding failure both give "", so callers never get null.
            return URLEncoder.encode(s == null ? "" : s, "utf-8");
        } catch (Exception e) {
            return "";
        }
    }
}
