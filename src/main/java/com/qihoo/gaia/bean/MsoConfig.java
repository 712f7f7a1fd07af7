/*
 * Holds a nested set of browser settings and answers a few URL questions from them. Most members
 * are plain fields with accessors: switches such as ad blocking and flow saving, video site
 * definitions, per-search-type patterns, day and night script strings and three integer timings;
 * any nested object left unset stays null. Three paths do real work. InjectJs compiles its
 * whiteList with BuildPatter and then tests URLs with UrlIsInWhiteList. getDay_mode and
 * getNight_mode read the day/night scripts with empty-string fallbacks. isInWhiteListForNightMode
 * matches a URL against the day/night white list, compiling each entry on every call.
 */
package com.qihoo.gaia.bean;

import android.text.TextUtils;

import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MsoConfig {

    /**
     * Nested sections are read and replaced whole; the getters hand out the stored reference, so
     * changes made through a returned object or array show up here.
     */
    private Wantu         wantu;
    private SaveFlow      save_flow;
    private AdBlock            adblock;
    private VideoWebsite[]     video_websites;
    private QihooVideo         qihoo_video;
    private searchpattern      search_reault_pattern;
    private InjectJs           indectjs;
    private NonPluginVideoSite[] nonplugin_video_sites;
    private String[]             ignore_hit_website_list;
    private String[]             image_block_white_list;
    private DayNightMode         day_night_mode;

    /**
     * Plain ints with no units fixed in this class; each reads as 0 when never set.
     */
    private int timeInterval;
    private int timePeriod;
    private int timeOutForUpload;
    
    /**
     * Holds a single flag, read through isWantu_lottery.
     */
    public static class Wantu {
        private boolean wantu_lottery;

        public boolean isWantu_lottery() {
            return wantu_lottery;
        }

        public void setWantu_lottery(boolean wantu_lottery) {
            this.wantu_lottery = wantu_lottery;
        }
    }
    
    /**
     * Pairs an on/off indicator with a black list; the accessor names differ from the field names.
     */
    public static class SaveFlow {
        private boolean indicator;
        private String[] black_list;

        public boolean isIndicatorOn() {
            return indicator;
        }
        
        public void setIndicatorOn(boolean indicator) {
            this.indicator = indicator;
        }
        
        /**
         * Returns the stored array itself, which may be null.
         */
        public String[] getBlackList() {
            return black_list;
        }
        
        public void setBlackList(String[] list) {
            this.black_list = list;
        }
    }

    public Wantu getWantu() {
        return wantu;
    }

    public void setWantu(Wantu wantu) {
        this.wantu = wantu;
    }

    public QihooVideo getQihoo_video() {
        return qihoo_video;
    }

    public void setSave_flow(SaveFlow save_flow) {
        this.save_flow = save_flow;
    }

    public SaveFlow getSave_flow() {
        return save_flow;
    }

    public void setQihoo_video(QihooVideo qihoo_video) {
        this.qihoo_video = qihoo_video;
    }

    public searchpattern getSearch_reault_pattern() {
        return search_reault_pattern;
    }

    public void setSearch_reault_pattern(searchpattern search_reault_pattern) {
        this.search_reault_pattern = search_reault_pattern;
    }

    public InjectJs getIndectjs() {
        return indectjs;
    }

    public void setIndectjs(InjectJs indectjs) {
        this.indectjs = indectjs;
    }

    /**
     * One pattern slot per search category, from WebPage to Ask; each slot is independent and
     * stays null until set.
     */
    public static class searchpattern {
        private pattern WebPage;
        private pattern News;
        private pattern Image;
        private pattern Theme;
        private pattern Wallpaper;
        private pattern Music;
        private pattern App;
        private pattern Movie;
        private pattern Novel;
        private pattern Map;
        private pattern Ask;

        public pattern getWebPage() {
            return WebPage;
        }

        public void setWebPage(pattern webPage) {
            WebPage = webPage;
        }

        public pattern getNews() {
            return News;
        }

        public void setNews(pattern news) {
            News = news;
        }

        public pattern getApp() {
            return App;
        }

        public void setApp(pattern app) {
            App = app;
        }

        public pattern getMovie() {
            return Movie;
        }

        public void setMovie(pattern movie) {
            Movie = movie;
        }

        public pattern getNovel() {
            return Novel;
        }

        public void setNovel(pattern novel) {
            Novel = novel;
        }

        public pattern getWallpaper() {
            return Wallpaper;
        }

        public void setWallpaper(pattern wallpaper) {
            Wallpaper = wallpaper;
        }

        public pattern getTheme() {
            return Theme;
        }

        public void setTheme(pattern theme) {
            Theme = theme;
        }

        public pattern getImage() {
            return Image;
        }

        public void setImage(pattern image) {
            Image = image;
        }

        public pattern getMusic() {
            return Music;
        }

        public void setMusic(pattern music) {
            Music = music;
        }

        public pattern getMap() {
            return Map;
        }

        public void setMap(pattern map) {
            Map = map;
        }

        public pattern getAsk() {
            return Ask;
        }

        public void setAsk(pattern ask) {
            Ask = ask;
        }

        /**
         * Keeps the raw pattern strings beside a separate list of compiled Patterns. Nothing here
         * compiles one into the other, so the two lists agree only if a caller fills
         * patternCompiled to match.
         */
        public static class pattern {
            private List<String>  pattern;
            private List<Pattern> patternCompiled;
            private String query;
            private String type;
            private String keyword;

            public List<String> getPattern() {
                return pattern;
            }

            public void setPattern(List<String> pattern) {
                this.pattern = pattern;
            }

            /**
             * Creates an empty list on the first call, so this getter never returns null and
             * callers can add compiled patterns straight into the returned list.
             */
            public List<Pattern> getPatternCompiled() {
                if (patternCompiled == null) {
                    patternCompiled = new ArrayList<Pattern>();
                }
                return patternCompiled;
            }

            public void setPatternCompiled(List<Pattern> patternCompiled) {
                this.patternCompiled = patternCompiled;
            }

            public String getQuery() {
                return query;
            }

            public void setQuery(String query) {
                this.query = query;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getKeyword() {
                return keyword;
            }

            public void setKeyword(String keyword) {
                this.keyword = keyword;
            }
        }
    }
    
    /**
     * Wraps the pre-play settings under pre_play.
     */
    public static class QihooVideo {
    
        private QihooVideoPrePlay pre_play;
    
        public QihooVideoPrePlay getPre_play() {
            return pre_play;
        }
    
        public void setPre_play(QihooVideoPrePlay pre_play) {
            this.pre_play = pre_play;
        }
    }

    /**
     * Keeps URL regex strings in whiteList and their compiled forms in mWhitePatterns. BuildPatter
     * must run after whiteList is set and before UrlIsInWhiteList, which reads only the compiled
     * list. videoWhiteList is stored and returned but used by neither method.
     */
    public static class InjectJs {

        private List<String>  whiteList;
        private List<String> videoWhiteList;
        /**
         * Null until BuildPatter first runs; UrlIsInWhiteList treats that as an empty white list.
         */
        private List<Pattern> mWhitePatterns;

        public List<String> getWhiteList() {
            return whiteList;
        }

        public void setWhiteList(List<String> value) {
            whiteList = value;
        }

        public List<String> getWhiteVideoList() {
            return videoWhiteList;
        }

        public void setWhiteVideoList(List<String> isVideo) {
            videoWhiteList = isVideo;
        }

        /**
         * Returns true as soon as one compiled pattern matches the whole URL. It returns false for
         * an empty or null URL, or before BuildPatter has run. With whiteList ["a.*", ""] built,
         * "abc" gives true and "xa" gives false.
         */
        public boolean UrlIsInWhiteList(String url) {

            boolean mError = false;
            if (mWhitePatterns != null && !TextUtils.isEmpty(url)) {
                for (Pattern pattern : mWhitePatterns) {
                    if (pattern != null) {
                        // matches() needs the entire URL to fit the pattern, not just a part of
                        // it, so a pattern meant for a prefix must end in .* or similar.
                        mError = pattern.matcher(url).matches();
                        if (mError)
                            break;
                    }

                }
            }
            return mError;

        }

        /**
         * Always returns true. A malformed entry makes Pattern.compile throw
         * PatternSyntaxException out of this method, leaving only the entries before it in
         * mWhitePatterns.
         */
        public boolean BuildPatter() {
            if (mWhitePatterns == null) {
                mWhitePatterns = new ArrayList<Pattern>();
            }

            // The old compiled list is cleared only when whiteList has entries, so with a null or
            // empty whiteList the patterns from an earlier build stay in use.
            if (whiteList != null && whiteList.size() > 0) {

                mWhitePatterns.clear();
            }

            if (whiteList != null)
            for (String pat : whiteList) {
                // Null and empty strings are skipped rather than compiled, so ["a.*", ""] yields
                // one pattern.
                if (!TextUtils.isEmpty(pat)) {

                    Pattern dpat = Pattern.compile(pat);

                    mWhitePatterns.add(dpat);
                }
            }
            return true;
        }
    }

    /**
     * Two flags plus intercept_pattern, which is kept as an uncompiled string.
     */
    public static class QihooVideoPrePlay {

        private boolean isNeedPreCrack;
        private boolean shouldIntercept;
        private String  intercept_pattern;

        public boolean isNeedPreCrack() {
            return isNeedPreCrack;
        }

        public void setNeedPreCrack(boolean isNeedPreCrack) {
            this.isNeedPreCrack = isNeedPreCrack;
        }

        public boolean isShouldIntercept() {
            return shouldIntercept;
        }

        public void setShouldIntercept(boolean shouldIntercept) {
            this.shouldIntercept = shouldIntercept;
        }

        public String getIntercept_pattern() {
            return intercept_pattern;
        }

        public void setIntercept_pattern(String intercept_pattern) {
            this.intercept_pattern = intercept_pattern;
        }
    }

    /**
     * Exposes getters only; no code in this class assigns these fields, so its own methods never
     * change them.
     */
    public static class NonPluginVideoSite {

        private int    minSdkVer;
        private String website;
        private String urlStart;
        private String urlPattern;
        private String injectJs;

        public String getWebsite() {
            return website;
        }

        public int getMinSdkVer() {
            return minSdkVer;
        }

        public String getUrlStart() {
            return urlStart;
        }

        public String getUrlPattern() {
            return urlPattern;
        }

        public String getInjectJs() {
            return injectJs;
        }
    }

    /**
     * A site name, a pattern string and script text, all plain settable strings; the pattern is
     * not compiled here.
     */
    public static class VideoWebsite {

        private String website;
        private String pattern;
        private String injectJs;

        public String getWebsite() {
            return website;
        }

        public void setWebsite(String website) {
            this.website = website;
        }

        public String getPattern() {
            return pattern;
        }

        public void setPattern(String pattern) {
            this.pattern = pattern;
        }

        public String getInjectJs() {
            return injectJs;
        }

        public void setInjectJs(String injectJs) {
            this.injectJs = injectJs;
        }
    }

    /**
     * Two booleans for blocking and for the filter engine, exposed as isIsblock and
     * isFilterEngineOn.
     */
    public static class AdBlock {

        private boolean isblock;
        private boolean isfilterengineon;

        public boolean isIsblock() {
            return isblock;
        }

        public void setIsblock(boolean isblock) {
            this.isblock = isblock;
        }

        public boolean isFilterEngineOn() {
            return isfilterengineon;
        }

        public void setIsFilterEngineOn(boolean isfilterengineon) {
            this.isfilterengineon = isfilterengineon;
        }
    }

    public VideoWebsite[] getVideo_websites() {
        return video_websites;
    }

    public void setVideo_websites(VideoWebsite[] video_websites) {
        this.video_websites = video_websites;
    }

    /**
     * @return the image_block_white_list
     */
    public String[] getImage_block_white_list() {
        return image_block_white_list;
    }

    /**
     * @param image_block_white_list
     *            the image_block_white_list to set
     */
    public void setImage_block_white_list(String[] image_block_white_list) {
        this.image_block_white_list = image_block_white_list;
    }

    public NonPluginVideoSite[] getNonplugin_video_sites() {
        return nonplugin_video_sites;
    }

    /**
     * @return the ignore_hit_website_list
     */
    public String[] getIgnore_hit_website_list() {
        return ignore_hit_website_list;
    }

    /**
     * @param ignore_hit_website_list
     *            the ignore_hit_website_list to set
     */
    public void setIgnore_hit_website_list(String[] ignore_hit_website_list) {
        this.ignore_hit_website_list = ignore_hit_website_list;
    }

    public AdBlock getAdblock() {
        return adblock;
    }

    public void setAdblock(AdBlock adblock) {
        this.adblock = adblock;
    }

    public DayNightMode getDay_night_mode() {
        return day_night_mode;
    }

    /**
     * Walks day_night_mode, then its inject_js, then night_mode, and returns "" as soon as any
     * link is null, so callers never receive null. Only a fully set chain returns the stored
     * script.
     */
    public String getNight_mode() {
        DayNightMode mode = getDay_night_mode();
        if (mode == null) {
            return "";
        }
        DayNightInjectJs injectJs = mode.getInject_js();
        if (injectJs == null) {
            return "";
        }
        String night = injectJs.getNight_mode();
        if (night == null) {
            return "";
        }
        return night;
    }

    /**
     * Same walk as getNight_mode but ends at day_mode; with day_night_mode set and inject_js null,
     * it returns "".
     */
    public String getDay_mode() {
        DayNightMode mode = getDay_night_mode();
        if (mode == null) {
            return "";
        }
        DayNightInjectJs injectJs = mode.getInject_js();
        if (injectJs == null) {
            return "";
        }
        String day = injectJs.getDay_mode();
        if (day == null) {
            return "";
        }
        return day;
    }

    public void setDay_night_mode(DayNightMode day_night_mode) {
        this.day_night_mode = day_night_mode;
    }

    public void setNonplugin_video_sites(NonPluginVideoSite[] nonplugin_video_sites) {
        this.nonplugin_video_sites = nonplugin_video_sites;
    }

    /**
     * Returns true at the first white list entry that matches the whole URL. An empty URL, a
     * missing day_night_mode or a null list gives false. A malformed or null entry throws inside
     * the try, is logged, and ends the search with false, even if a later entry would match.
     */
    public boolean isInWhiteListForNightMode(String url) {
        boolean result = false;
        try {
            if (!TextUtils.isEmpty(url)) {
                DayNightMode mode = getDay_night_mode();
                if (mode != null) {
                    String[] whiteListArray = mode.getWhite_lists();
                    if (whiteListArray != null) {
                        for (String subStr : whiteListArray) {
                            // Each entry is compiled again on every call, unlike InjectJs, which
                            // compiles once in BuildPatter.
                            Pattern pattern = Pattern.compile(subStr);
                            Matcher m = pattern.matcher(url);
                            if (m.matches()) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil2.logError(e);
        }

        return result;
    }

    /**
     * Script strings for day and night; its fields are public and also reachable through
     * accessors.
     */
    public static class DayNightInjectJs {
        public String day_mode;
        public String night_mode;

        public String getDay_mode() {
            return day_mode;
        }

        public void setDay_mode(String day_mode) {
            this.day_mode = day_mode;
        }

        public String getNight_mode() {
            return night_mode;
        }

        public void setNight_mode(String night_mode) {
            this.night_mode = night_mode;
        }
    }

    /**
     * Groups the day/night scripts with the URL regex strings that isInWhiteListForNightMode
     * checks.
     */
    public static class DayNightMode {

        public DayNightInjectJs inject_js;
        public String[]         white_lists;

        public String[] getWhite_lists() {
            return white_lists;
        }

        public void setWhite_lists(String[] white_lists) {
            this.white_lists = white_lists;
        }

        public DayNightInjectJs getInject_js() {
            return inject_js;
        }

        public void setInject_js(DayNightInjectJs inject_js) {
            this.inject_js = inject_js;
        }
    }

    public int getTimeOutForUpload() {
        return timeOutForUpload;
    }

    public void setTimeOutForUpload(int timeOutForUpload) {
        this.timeOutForUpload = timeOutForUpload;
    }

    public int getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(int timeInterval) {
        this.timeInterval = timeInterval;
    }

    public int getTimePeriod() {
        return timePeriod;
    }

    public void setTimePeriod(int timePeriod) {
        this.timePeriod = timePeriod;
    }

}
