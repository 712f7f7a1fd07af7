/*
 * Adds video handling to a browser WebView. init registers a client extension and adds a
 * script-injection rule for video sites, using the remote whitelist or the local patterns. It
 * exposes two JS bridges when the device is capable and loads a list of site substrings from an
 * asset. During navigation, every URL queues a background resolve task for known video sites.
 * Search-result links that carry pc_u and mso_isPlay=1 may be intercepted and their target
 * resolved directly. After each page finishes, InjectJsTask looks up a per-site script and injects
 * it into mWebView, which init sets. The page is reported when its URL contains a listed site.
 */
package com.qihoo.gaia.browser.feature.Feature_VideoPlugin;

import android.content.res.AssetManager;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.R;
import com.qihoo.gaia.bean.MsoConfig;
import com.qihoo.gaia.browser.extension.Extension_WebViewClient;
import com.qihoo.gaia.browser.feature.FeatureBase;
import com.qihoo.gaia.browser.feature.Feature_JsInject.InjectRule;
import com.qihoo.gaia.browser.feature.Feature_JsInject.JsInjectConfig;
import com.qihoo.gaia.browser.feature.Feature_JsInject.JsInjectManager;
import com.qihoo.gaia.browser.feature.Feature_JsInject.JsInjectUrlRules;
import com.qihoo.gaia.video.JsSmartVideoWebView;
import com.qihoo.gaia.video.JsVideo;
import com.qihoo.gaia.video.VideoInjectScript;
import com.qihoo.gaia.video.VideoLoader;
import com.qihoo.gaia.video.VideoPlayerManager;
import com.qihoo.gaia.video.VideoResolveTask;
import com.qihoo.gaia.view.searchview.SearchType;
import com.qihoo.haosou.core.BaseAsyncTask;
import com.qihoo.haosou.msearchpublic.util.CapabilityChecker;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.smart.videoplayer.Logger;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class Feature_VideoPlugin extends FeatureBase {
    protected static final String TAG = "Feature_VideoPlugin";
    private WebView mWebView;
    /**
     * Substrings read from video_site.txt, one per non-empty line; used only by onPageFinished to
     * report page loads.
     */
    private ArrayList<String> mVideoSiteList = new ArrayList<String>();

    Extension_WebViewClient extensionWebViewClient = new Extension_WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // checkVideoSupport runs for every URL first. Returning true cancels the navigation
            // because prePlayVideo has queued a task for the target; otherwise the base extension
            // decides.
            checkVideoSupport(view, url);
            return prePlayVideo(view, url) ? true : super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Started before the empty check; doInBackground returns "" for an empty URL, so
            // nothing is injected in that case.
            new InjectJsTask().execute(new String[]{url});

            if (TextUtils.isEmpty(url)) {
                return;
            }

            // 统计即将加载的视频链接
            for (int i = 0; i < mVideoSiteList.size(); i++) {
                // The first matching substring wins and the page is reported once; for example,
                // the list ["abc","xyz"] and a URL containing both give a single report.
                if (url.contains(mVideoSiteList.get(i))) {
                    Logger.error(TAG, String.format("Video Page Statistics: %s", url));
                    VideoLoader.report(url, true, false, "__LOAD__", VideoLoader.LoadType.LOAD_PAGE);
                    return;
                }
            }
        }
    };

    @Override
    public void init() {
        super.init();

        // Registered before getWebView, so the extension stays attached even if the rest of init
        // is skipped.
        setExtensionWebViewClient(extensionWebViewClient);

        try {
            mWebView = getWebView();
        } catch (NullPointerException e) {
            // On failure init stops here, leaving mWebView null: no injection rule, no JS bridges
            // and an empty site list.
            LogUtil2.assertTrue(false, e.toString());
            return;
        }

        List<String> videoSources = null;
        {
            LogUtil2.debug("CUSTOM_LOG - Video Plugin");

            // 获取视频站点插件适配配置
            try {
                // Any exception in this chain leaves videoSources null, so the local patterns are
                // used instead.
                videoSources = QihooApplication.getInstance().getMsoConfig().getIndectjs().getWhiteVideoList();
            } catch (Exception err) {
            }

            String[] sources = null;
            if (videoSources == null) {
                LogUtil2.debug("CUSTOM_LOG - Local Config");

                sources = JsInjectUrlRules.VIDEO_SITE_PATTERNS;
            } else {
                LogUtil2.debug("CUSTOM_LOG - V5 Config");

                sources = new String[videoSources.size()];
                videoSources.toArray(sources);
            }

            // 注入配置
            JsInjectConfig config = JsInjectManager.getInstance().getConfig(mWebView);
            // Injects VideoInjectScript into pages matching sources, both on page finished and on
            // progress changes; refresh applies the updated config.
            config.addRule(new InjectRule(
                    sources,
                    new String[]{VideoInjectScript.getScript()},
                    new InjectRule.TimingType[]{
                            InjectRule.TimingType.JI_TIMING_ON_PAGE_FINISHED,
                            InjectRule.TimingType.JI_TIMING_ON_PROGRESS_CHANGED,
                    }));
            JsInjectManager.getInstance().refresh(config);
        }

        if (CapabilityChecker.isCapable()) {
            // These names are the global objects page scripts call; they are added only when the
            // capability check passes.
            mWebView.addJavascriptInterface(new JsSmartVideoWebView(mWebView), "__qihoo_smart_video");
            mWebView.addJavascriptInterface(new JsVideo(mWebView), "qihoo_video_js_obj");
        }

        // Cleared first so that calling init again does not duplicate entries.
        mVideoSiteList.clear();
        try {
            AssetManager assetManager = QihooApplication.getInstance().getAssets();
            InputStream ins = assetManager.open("video_site.txt");
            byte[] buffer = new byte[ins.available()];
            ins.read(buffer);
            ins.close();
            String strFilter = new String(buffer);
            // Removing carriage returns lets files with CRLF and with LF line endings split into
            // the same lines.
            strFilter = strFilter.replace("\r", "");
            String[] filterSites = strFilter.split("\n");
            for (int i = 0; i < filterSites.length; i++) {
                if (TextUtils.isEmpty(filterSites[i])) continue;
                mVideoSiteList.add(filterSites[i]);
            }
        } catch (final Exception e) {
        }
    }

    /**
     * Guards run in order: ignored URL, capability, plugin-check skip, then the website lookup. A
     * task is queued only when a known website is found. Failure shows a toast, hides the page's
     * play button by script and reports; success is reported as a page load.
     */
    private void checkVideoSupport(final WebView view, final String url) {
        if (VideoLoader.shouldIgnore(url)) {
            return;
        }
        if (!CapabilityChecker.isCapable()) {
            return;
        }
        if (VideoLoader.skipsPluginCheck(url)) {
            return;
        }

        final MsoConfig.VideoWebsite videosource = VideoLoader.findWebsite(url);
        if (videosource == null) {
            return;
        }

        VideoResolveTask task = new VideoResolveTask(url, videosource.getWebsite()) {
            @Override
            public void onFailure(Throwable err, boolean canTryOut) {
                // Posted to the view because the Toast and the WebView script call must run on the
                // UI thread.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(view.getContext(), R.string.video_try_to_plugin_failed, Toast.LENGTH_SHORT).show();
                        try {
                            JsInjectManager.getInstance().injectScript(view,
                                    "javascript:(function(){var e=document.getElementById('_qihoo_yingshi_play_btn');e&&(e.style.display='none')})();");
                        } catch (Exception err) {
                            LogUtil2.logException(err);
                        }
                    }
                });
                VideoLoader.report(url, false, false, "", VideoLoader.LoadType.LOAD_PAGE);
            }

            @Override
            public void onSuccess() {
                VideoLoader.report(url, true, false, "", VideoLoader.LoadType.LOAD_PAGE);
            }
        };
        task.attachWebView(view);
        VideoPlayerManager.getInstance().addTask(task);
    }

    private boolean prePlayVideo(final WebView webView, final String url) {
        if (!CapabilityChecker.isCapable()) {
            return false;
        }

        MsoConfig msoConfig = QihooApplication.getInstance().getMsoConfig();
        if (msoConfig == null || msoConfig.getQihoo_video() == null) {
            return false;
        }

        final MsoConfig.QihooVideoPrePlay prePlayConfig = msoConfig.getQihoo_video().getPre_play();
        if (prePlayConfig == null) {
            return false;
        }

        if (!prePlayConfig.isShouldIntercept()) {
            return false;
        }

        String interceptPattern = prePlayConfig.getIntercept_pattern();
        if (TextUtils.isEmpty(interceptPattern)) {
            return false;
        }

        // matches() requires the whole URL to fit the pattern, not just a substring.
        if (!Pattern.compile(interceptPattern).matcher(url).matches()) {
            return false;
        }

        Map<String, String> params = VideoLoader.parseUrlParams(url);
        if (!params.containsKey("pc_u") || !params.containsKey("mso_isPlay") || !"1".equals(params.get("mso_isPlay"))) {
            return false;
        }

        // The single-argument decode uses the platform default charset.
        final String decoded = URLDecoder.decode(params.get("pc_u"));

        if (VideoLoader.shouldIgnore(decoded)) {
            return false;
        }

        // Read before navigating, so this is the query of the page the link was clicked on; it is
        // attached to the search-result reports.
        final String query = SearchType.detectQuery(webView.getUrl());

        VideoResolveTask task = new VideoResolveTask(decoded) {
            @Override
            public void onSuccess() {
                // On success the intercepted URL is marked as pre-played and reported as a page,
                // and the decoded target is reported under the search query.
                VideoLoader.markPrePlayed(url);
                VideoLoader.report(url, true, false, "__LOAD__", VideoLoader.LoadType.LOAD_PAGE);
                VideoLoader.report(decoded, true, false, query, VideoLoader.LoadType.SEARCH_RESULT);
            }

            @Override
            public void onFailure(Throwable err, final boolean canTryOut) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url != null && webView != null) {
                            // The original navigation was cancelled by returning true, so on
                            // failure the intercepted URL is loaded normally.
                            webView.loadUrl(url);
                        }
                    }
                });
                VideoLoader.report(decoded, false, canTryOut, query, VideoLoader.LoadType.SEARCH_RESULT);
            }
        };

        task.setNeedPreCrack(prePlayConfig.isNeedPreCrack());
        VideoPlayerManager.getInstance().addTask(task);

        return true;
    }


    /**
     * Takes exactly one URL; any other count or an empty URL yields "". doInBackground returns the
     * matched website's inject script when capable, else "". onPostExecute injects it into
     * mWebView rather than the view that finished loading.
     */
    public class InjectJsTask extends BaseAsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            if (urls.length != 1) {
                return "";
            }
            String url = urls[0];
            if (TextUtils.isEmpty(url)) {
                return "";
            }

            if (CapabilityChecker.isCapable()) {
                MsoConfig.VideoWebsite videosource = VideoLoader.findWebsite(url);
                if (videosource != null) {
                    String injectJs = videosource.getInjectJs();
                    if (injectJs != null) {
                        return injectJs;
                    }
                }
            }

            return "";
        }

        @Override
        protected void onPostExecute(String injectJs) {
            // Skips injection when init failed to obtain the WebView or no script applies.
            if (mWebView == null || TextUtils.isEmpty(injectJs)) {
                return;
            }
            LogUtil2.debugWithTag("video", injectJs);
            JsInjectManager.getInstance().injectScript(mWebView, injectJs);
        }
    }

}
