/*
 * Builds signed GET URLs for the feed service's Gaia endpoints. Every method assembles a relative
 * path and query with the same common fields (version, device verify id, app version code and
 * name, src=gaia). It then appends "&t=" with the MD5 of that relative text joined with MD5SIGN,
 * and puts ROOT_URL in front. Device and version values are read from DeviceUtils and the
 * QihooApplication singleton on every call, so the application instance must already exist.
 */
package com.qihoo.gaia.intent;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.haosou.msearchpublic.util.DeviceUtils;

public class GaiaUrls {

    // appended to the request path before hashing into the "t" signature parameter
    private static final String MD5SIGN = "SIGN_SALT_PLACEHOLDER";
    /**
     * Host put in front of every built URL. It is outside the hashed text, so changing it leaves
     * every t value the same.
     */
    private static final String ROOT_URL = "http://feed-api.example";

    /**
     * firstIds is appended exactly as given, with no escaping. A null becomes the text "null", and
     * that is also what gets hashed.
     */
    public static String secondLevelItemsUrl(int page, int items_per_page, String firstIds) {
        StringBuilder sb = new StringBuilder();
        // The parameter order matters: t is computed over this exact string, so reordering, adding
        // or removing a field changes the signature.
        sb.append("/Gaia/getSecondLevelItems").append("/?version=1").append("&uid=")
                .append(DeviceUtils.getVerifyId(QihooApplication.getInstance())).append("&wversion=")
                .append(DeviceUtils.getAppVersionCode()).append("&wparams=")
                .append(DeviceUtils.getAppVersionName()).append("&page=").append(page)
                .append("&count=").append(items_per_page)
                .append("&firstIds=").append(firstIds)
                .append("&src=gaia");
        // Keep the unsigned relative part. It is hashed and also placed unchanged after ROOT_URL,
        // so the hash matches the text that is sent. For example, the hashed text starts
        // "/Gaia/getSecondLevelItems/?version=1&uid=" and ends "&src=gaia" followed directly by
        // MD5SIGN.
        String urlStr = sb.toString();
        sb = new StringBuilder();
        sb.append(ROOT_URL)
                .append(urlStr)
                .append("&t=")
                .append(DeviceUtils.md5(urlStr + MD5SIGN));
        return sb.toString();
    }

    /**
     * addList and delList are inserted raw and are always present, even when empty. An empty add
     * list with delList "3" gives "&addlist=&dellist=3".
     */
    public static String operateItemsUrl(String addList, String delList) {
        StringBuilder sb = new StringBuilder();
        sb.append("/Gaia/operateItems").append("/?version=1").append("&uid=")
                .append(DeviceUtils.getVerifyId(QihooApplication.getInstance())).append("&wversion=")
                .append(DeviceUtils.getAppVersionCode()).append("&wparams=")
                .append(DeviceUtils.getAppVersionName()).append("&addlist=").append(addList)
                .append("&dellist=").append(delList)
                .append("&src=gaia");
        String urlStr = sb.toString();
        sb = new StringBuilder();
        sb.append(ROOT_URL)
                .append(urlStr)
                .append("&t=")
                .append(DeviceUtils.md5(urlStr + MD5SIGN));
        return sb.toString();
    }

    /**
     * Sends count but no page parameter.
     */
    public static String listItemsUrl(int items_per_page) {
        StringBuilder sb = new StringBuilder();
        sb.append("/Gaia/listItems").append("/?version=1").append("&uid=")
                .append(DeviceUtils.getVerifyId(QihooApplication.getInstance())).append("&wversion=")
                .append(DeviceUtils.getAppVersionCode()).append("&wparams=")
                .append(DeviceUtils.getAppVersionName())
                .append("&count=").append(items_per_page)
                .append("&src=gaia");
        String urlStr = sb.toString();
        sb = new StringBuilder();
        sb.append(ROOT_URL)
                .append(urlStr)
                .append("&t=")
                .append(DeviceUtils.md5(urlStr + MD5SIGN));
        return sb.toString();
    }

    /**
     * lastid and width follow page and count. A null lastid is sent, and hashed, as the text
     * "null".
     */
    public static String articlesUrl(int items_per_page, int page, String lastid, int imageWidth) {
        StringBuilder sb = new StringBuilder();
        sb.append("/Gaia/getArticles").append("/?version=1").append("&uid=")
                .append(DeviceUtils.getVerifyId(QihooApplication.getInstance())).append("&wversion=")
                .append(DeviceUtils.getAppVersionCode()).append("&wparams=")
                .append(DeviceUtils.getAppVersionName()).append("&page=").append(page)
                .append("&count=").append(items_per_page).append("&lastid=").append(lastid)
                .append("&width=").append(imageWidth)
                .append("&src=gaia");
        String urlStr = sb.toString();
        sb = new StringBuilder();
        sb.append(ROOT_URL)
                .append(urlStr)
                .append("&t=")
                .append(DeviceUtils.md5(urlStr + MD5SIGN));
        return sb.toString();
    }

    /**
     * Uses the same fields as articlesUrl plus itemids, sent to the getArticlesByItems endpoint.
     */
    public static String articlesByItemsUrl(int items_per_page, int page, String lastid, int imageWidth, String itemIds) {
        StringBuilder sb = new StringBuilder();
        sb.append("/Gaia/getArticlesByItems").append("/?version=1").append("&uid=")
                .append(DeviceUtils.getVerifyId(QihooApplication.getInstance())).append("&wversion=")
                .append(DeviceUtils.getAppVersionCode()).append("&wparams=")
                .append(DeviceUtils.getAppVersionName()).append("&page=").append(page)
                .append("&count=").append(items_per_page).append("&lastid=").append(lastid)
                .append("&width=").append(imageWidth).append("&itemids=").append(itemIds)
                .append("&src=gaia");
        String urlStr = sb.toString();
        sb = new StringBuilder();
        sb.append(ROOT_URL)
            .append(urlStr)
            .append("&t=")
            .append(DeviceUtils.md5(urlStr + MD5SIGN));
        return sb.toString();
    }

    /**
     * Produces the same URL as itemsPageUrl with the arguments in the opposite order: itemsUrl(10,
     * 2) and itemsPageUrl(2, 10) both give "page=2&count=10".
     */
    public static String itemsUrl(int count, int page) {
        StringBuilder sb = new StringBuilder();
        sb.append("/Gaia/getItems").append("/?version=1").append("&uid=")
                .append(DeviceUtils.getVerifyId(QihooApplication.getInstance())).append("&wversion=")
                .append(DeviceUtils.getAppVersionCode()).append("&wparams=")
                .append(DeviceUtils.getAppVersionName()).append("&page=").append(page)
                .append("&count=").append(count)
                .append("&src=gaia");
        String urlStr = sb.toString();
        sb = new StringBuilder();
        sb.append(ROOT_URL)
            .append(urlStr)
            .append("&t=")
            .append(DeviceUtils.md5(urlStr + MD5SIGN));
        return sb.toString();
    }

    /**
     * Takes page first, unlike itemsUrl, which takes count first. Swapping the arguments silently
     * swaps the query values.
     */
    public static String itemsPageUrl(int page, int count) {
        StringBuilder sb = new StringBuilder();
        sb.append("/Gaia/getItems").append("/?version=1").append("&uid=")
                .append(DeviceUtils.getVerifyId(QihooApplication.getInstance())).append("&wversion=")
                .append(DeviceUtils.getAppVersionCode()).append("&wparams=")
                .append(DeviceUtils.getAppVersionName()).append("&page=").append(page)
                .append("&count=").append(count)
                .append("&src=gaia");
        String urlStr = sb.toString();
        sb = new StringBuilder();
        sb.append(ROOT_URL)
                .append(urlStr)
                .append("&t=")
                .append(DeviceUtils.md5(urlStr + MD5SIGN));
        return sb.toString();
    }

    /**
     * Carries only the common fields, so its signature depends only on the device id and the app
     * version values.
     */
    public static String safeUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append("/Gaia/safe").append("/?version=1").append("&uid=")
                .append(DeviceUtils.getVerifyId(QihooApplication.getInstance())).append("&wversion=")
                .append(DeviceUtils.getAppVersionCode()).append("&wparams=")
                .append(DeviceUtils.getAppVersionName())
                .append("&src=gaia");
        String urlStr = sb.toString();
        sb = new StringBuilder();
        sb.append(ROOT_URL)
                .append(urlStr)
                .append("&t=")
                .append(DeviceUtils.md5(urlStr + MD5SIGN));
        return sb.toString();
    }
}
