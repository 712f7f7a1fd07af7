/*
 * The video plugin's manager. Pre-cracking a page means finding a playable URL for it, done by
 * VideoUrlResolver.
 */
package com.qihoo.smart.videoplayer.plugin;

import android.app.Activity;
import android.content.Context;

import com.qihoo.gaia.video.PreCrackCallback;

public class VideoPluginManager {

    /**
     * While false, every preCrack call reports onFailed at once, without looking up any URL.
     */
    public static boolean enabled = false;

    /**
     * Created lazily inside the synchronized getInstance, so all threads share one manager.
     */
    private static VideoPluginManager instance;

    private Context context;
    /**
     * Counts stop calls; volatile so a preCrack running on another thread sees a stop made
     * meanwhile.
     */
    private volatile int generation;

    public static synchronized VideoPluginManager getInstance() {
        if (instance == null) {
            instance = new VideoPluginManager();
        }
        return instance;
    }

    /** appKey identifies the app to the remote service, which this stand-in does not call. */
    public void init(Context context, String appKey) {
        this.context = context;
    }

    public void preCrack(Activity activity, String url, PreCrackCallback callback) {
        preCrackWithType(activity, url, null, callback);
    }

    /** Runs on the calling thread; a stop() meanwhile drops the result. */
    public void preCrackWithType(Activity activity, String url, String type, PreCrackCallback callback) {
        // Read before the lookup: if it was 3 and stop raises it to 4 during the query, the check
        // below returns without calling either callback.
        int started = generation;
        if (!enabled) {
            callback.onFailed();
            return;
        }
        // The activity is preferred over the context saved by init for reading the saved quality
        // code; with both null the code is an empty string.
        VideoUrlResolver.Result result = VideoUrlResolver.query(url, type,
                VideoUrlResolver.getDefaultCode(activity != null ? activity : context));
        if (started != generation) {
            return;
        }
        // Success means at least one media URL was found; the URL itself is not handed to the
        // callback.
        if (result.tags.isEmpty()) {
            callback.onFailed();
        } else {
            callback.onSuccess();
        }
    }

    public void stop(Activity activity) {
        generation++;
    }
}
