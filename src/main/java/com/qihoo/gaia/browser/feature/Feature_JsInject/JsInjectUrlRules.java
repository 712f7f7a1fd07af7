/*
 * Holds lists of regular-expression strings used as InjectRule URL patterns; PageInjector requires
 * each pattern to match the whole URL.
 */
package com.qihoo.gaia.browser.feature.Feature_JsInject;

public class JsInjectUrlRules {
    /**
     * Matches any non-empty URL; PageInjector rejects empty URLs before trying any pattern.
     */
    public static final String MATCH_ALL[] = {".*"};

    /**
     * Accepts http or https, then any run of word-character labels each followed by a dot, then
     * one of the listed names with .com, then a slash and anything after it. A URL that ends right
     * after .com, with no slash, does not match. A label containing a hyphen does not fit \w+
     * either.
     */
    public static final String SEARCH_PATTERNS[] = {"^http(s)?://(\\w+\\.)*(haosou|so|leidian)\\.com/.*"};

    public static final String VIDEO_SITE_PATTERNS[] = {"^http(s)?://(\\w+\\.)*(haosou|so|leidian)\\.com/.*",
            "^http(s)?://(\\w+\\.)*sohu\\.com/.*",
            "^http(s)?://(\\w+\\.)*youku\\.com/.*",
            "^http(s)?://(\\w+\\.)*tudou\\.com/.*",
            "^http(s)?://(\\w+\\.)*iqiyi\\.com/.*",
            "^http(s)?://(\\w+\\.)*letv\\.com/.*",
            "^http(s)?://(\\w+\\.)*qq\\.com/.*",
            "^http(s)?://(\\w+\\.)*ku6\\.com/.*",
            "^http(s)?://(\\w+\\.)*baomihua\\.com/.*",
            "^http(s)?://(\\w+\\.)*pps\\.tv/.*",
            "^http(s)?://(\\w+\\.)*pptv\\.com/.*",
            "^http(s)?://(\\w+\\.)*bilibili\\.com/.*",
            "^http(s)?://(\\w+\\.)*56\\.com/.*",
            "^http(s)?://(\\w+\\.)*cctv\\.com/.*",
            "^http(s)?://(\\w+\\.)*ifeng\\.com/.*",
            "^http(s)?://(\\w+\\.)*pinshan\\.com/.*",
            "^http(s)?://(\\w+\\.)*aipai\\.com/.*",
            "^http(s)?://(\\w+\\.)*tangdou\\.com/.*",
            "^http(s)?://(\\w+\\.)*7410\\.cc/.*",
            "^http(s)?://(\\w+\\.)*yy6080\\.org/.*",
            "^http(s)?://(\\w+\\.)*yy6080\\.tv/.*",
            "^http(s)?://(\\w+\\.)*vmovier\\.com/.*",
            "^http(s)?://(\\w+\\.)*wansu\\.cn/.*",
            "^http(s)?://(\\w+\\.)*cztv\\.com/.*",
            "^http(s)?://(\\w+\\.)*17173\\.com/.*"};
}
