/*
 * Resolves a page to a playable URL: a media URL stands for itself, otherwise the page is fetched
 * and the first media URL found in it is taken.
 */
package com.qihoo.smart.videoplayer.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.smart.videoplayer.PlayerUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoUrlResolver {

    /**
     * An http or https URL ending in .mp4, .m3u8, .flv, .3gp or .webm, in any letter case, with an
     * optional query string. The path stops at whitespace, quotes, angle brackets or a backslash,
     * so find() inside HTML ends at the attribute's closing quote.
     */
    private static final Pattern MEDIA = Pattern.compile(
            "https?://[^\\s\"'<>\\\\]+?\\.(?:mp4|m3u8|flv|3gp|webm)(?:\\?[^\\s\"'<>\\\\]*)?", Pattern.CASE_INSENSITIVE);

    /**
     * The three fields are filled together: one URL in tags, the same URL as defaultUrl, and index
     * 0 pointing at it.
     */
    public static class Result {
        public ArrayList<String> tags = new ArrayList<String>();
        public String defaultUrl = "";
        public ArrayList<Integer> defaultIndexes = new ArrayList<Integer>();
    }

    /** Quality code asked for by default: the one saved in the "smart_video" preferences. */
    public static String getDefaultCode(Context context) {
        if (context == null) {
            return "";
        }
        // Gives an empty string when no code was ever saved.
        return context.getSharedPreferences("smart_video", Context.MODE_PRIVATE).getString("default_code", "");
    }

    /** Never null; tags is empty when no media URL was found. */
    public static Result query(String url, String type, String code) {
        Result result = new Result();
        // Null or empty input gives an empty result without any network access.
        if (TextUtils.isEmpty(url)) {
            return result;
        }
        String media = null;
        Matcher m = MEDIA.matcher(url);
        if (m.matches()) {
            media = url;
        } else {
            // Blocks the calling thread for up to two 5000 ms timeouts; a null page leaves the
            // result empty.
            String page = PlayerUtils.httpGet(url, 5000, 5000);
            if (page != null) {
                m = MEDIA.matcher(page);
                // Only the first media URL in page order is kept, even if the page holds several.
                if (m.find()) {
                    media = m.group();
                }
            }
        }
        if (media != null) {
            result.tags.add(media);
            result.defaultUrl = media;
            result.defaultIndexes.add(0);
        }
        return result;
    }
}
