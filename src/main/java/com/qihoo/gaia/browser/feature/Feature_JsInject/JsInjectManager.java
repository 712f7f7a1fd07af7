/*
 * Keeps one PageInjector per registered WebView, keyed by the decimal string of the view's
 * hashCode, and allows direct script injection only for a whitelist of caller classes. register
 * creates an injector for a view and indexes its config's rules. refresh(config) finds that
 * injector again through the key stored in the config and reindexes it after the rules change. The
 * page and chrome listeners look up injectors through getInjector on each page event, and
 * injectScript passes a script straight to WebViewEx together with a token held only by this class
 * and its injectors.
 */
package com.qihoo.gaia.browser.feature.Feature_JsInject;

import android.webkit.WebView;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.activity.WebViewActivity;
import com.qihoo.gaia.browser.feature.Feature_AdFilter.AdFilterWebViewClient;
import com.qihoo.gaia.browser.feature.Feature_E12306.Feature_E12306;
import com.qihoo.gaia.browser.feature.Feature_ErrorPage.ErrorPageWebViewClient;
import com.qihoo.gaia.browser.feature.Feature_HTML5VideoFullScreen.HTML5VideoFullScreenJSInterface;
import com.qihoo.gaia.browser.feature.Feature_HTML5VideoFullScreen.HTML5VideoWebChromeClient;
import com.qihoo.gaia.browser.feature.Feature_HTML5VideoFullScreen.HTML5VideoWebViewClient;
import com.qihoo.gaia.browser.feature.Feature_JsInterface.Feature_JsInterface;
import com.qihoo.gaia.browser.feature.Feature_MuteBGAudio.Feature_MuteBGAudio;
import com.qihoo.gaia.browser.feature.Feature_NightMode.Feature_NightMode;
import com.qihoo.gaia.browser.feature.Feature_TakeChargeHistoryBack.JsHistoryBack;
import com.qihoo.gaia.browser.feature.Feature_VideoPlugin.Feature_VideoPlugin;
import com.qihoo.gaia.browser.foundation.WebViewEx;
import com.qihoo.gaia.browser.multitab.ui.searchvideo.SearchVideoController;
import com.qihoo.gaia.browser.multitab.ui.video.FullscreenVideoController;
import com.qihoo.gaia.video.JsVideo;
import com.qihoo.gaia.video.SmartVideoManager;
import com.qihoo.gaia.video.VideoPlayerManager;
import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.haosou.msearchpublic.util.ProcessUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsInjectManager {
    private static JsInjectManager instance;

    /**
     * The constructor is private, so no code outside this class can create a ManagerKey; the
     * single instance in managerKey is the token given to WebViewEx.injectJavascript and to every
     * PageInjector.
     */
    public static class ManagerKey {
        private ManagerKey() {
        }
    }

    private static final ManagerKey managerKey = new ManagerKey();
    /**
     * Filled once by registerAllowedCallers when the singleton is created; isCallerAllowed
     * compares stack frames against it.
     */
    private static List<Class> allowedCallers = new ArrayList<Class>();
    private Map<String, PageInjector> injectors = new HashMap<String, PageInjector>();

    private JsInjectConfig findConfig(String hash) {
        PageInjector injector = findInjector(hash);
        return (injector != null) ? injector.getConfig() : null;
    }

    public JsInjectConfig getConfig(WebView view) {
        return findConfig(Integer.toString(view.hashCode()));
    }

    private PageInjector findInjector(String hash) {
        return injectors.get(hash);
    }

    public PageInjector getInjector(WebView view) {
        return findInjector(Integer.toString(view.hashCode()));
    }

    /**
     * Register a WebView for injecting
     */
    private void register(String hash, JsInjectConfig config) {
        // A hash that is already present is left alone, so a second register for the same view
        // keeps the first config and ignores the new one. Storing the hash in the config is what
        // lets refresh(config) find this injector later.
        if (config != null && injectors.get(hash) == null) {
            config.setKey(hash);
            PageInjector injector = new PageInjector(config, managerKey);
            injectors.put(hash, injector);
            injector.rebuildIndex();
        }
    }

    /**
     * Register a webview with a configuration for injecting.
     *
     * @param view   The webview for injection
     * @param config The configuration
     * @see JsInjectManager#register(String, JsInjectConfig)
     */
    public void register(WebView view, JsInjectConfig config) {
        register(Integer.toString(view.hashCode()), config);
    }

    /**
     * Refresh an injector with new scripts.
     *
     * @param hash Hash code of the injector to refresh
     */
    private void refreshInjector(String hash) {
        PageInjector injector = injectors.get(hash);
        if (injector != null) {
            injector.rebuildIndex();
        }
    }

    /**
     * Refresh injector related to config by rebuilding its rule index. If the
     * config is null, a warning will be issued.
     *
     * @see JsInjectManager#refreshInjector(String)
     */
    public void refresh(JsInjectConfig config) {
        // A config that was never registered has a null key, so injectors.get finds nothing and
        // the call does nothing.
        if (config == null) {
            LogUtils.warn("Config is not exist");
        } else {
            refreshInjector(config.getKey());
        }
    }

    public static JsInjectManager getInstance() {
        // Created lazily on first use, and the whitelist is filled in the same step, so it is
        // populated only once, alongside the instance.
        if (instance == null) {
            instance = new JsInjectManager();
            registerAllowedCallers();
        }
        return instance;
    }

    private JsInjectManager() {
    }

    /**
     * Fills the whitelist of classes allowed to call injectScript.
     */
    private static void registerAllowedCallers() {
        allowedCallers.add(WebViewActivity.class);
        allowedCallers.add(AdFilterWebViewClient.class);
        allowedCallers.add(com.qihoo.gaia.browser.feature.Feature_E12306.E12306Helper.class);
        allowedCallers.add(Feature_E12306.class);
        allowedCallers.add(ErrorPageWebViewClient.class);
        allowedCallers.add(HTML5VideoFullScreenJSInterface.class);
        allowedCallers.add(HTML5VideoWebViewClient.class);
        allowedCallers.add(HTML5VideoWebChromeClient.class);
        allowedCallers.add(Feature_MuteBGAudio.class);
        allowedCallers.add(Feature_NightMode.class);
        allowedCallers.add(JsHistoryBack.class);
        allowedCallers.add(Feature_JsInterface.class);
        allowedCallers.add(Feature_VideoPlugin.class);
        allowedCallers.add(Feature_VideoPlugin.InjectJsTask.class);
        allowedCallers.add(FullscreenVideoController.class);
        allowedCallers.add(JsVideo.class);
        allowedCallers.add(VideoPlayerManager.class);
        // callers written against the JsInjector name, which had no caller check
        allowedCallers.add(SearchVideoController.class);
        allowedCallers.add(SmartVideoManager.class);
    }

    /**
     * Check caller in the thread stack is in whitelist or not
     */
    private boolean isCallerAllowed() {
        // Code running in a privileged process skips the stack walk.
        if (ProcessUtil.isPrivilegedProcess(
                QihooApplication.getInstance().getApplicationContext())) {
            return true;
        }
        for (StackTraceElement i : Thread.currentThread().getStackTrace()) {
            // Any exception while loading a frame's class is swallowed, and that frame is skipped
            // so the walk goes on to the next one.
            try {
                // Frames outside com.qihoo.gaia, such as platform frames, are never checked. The
                // walk returns true on the first whitelisted frame anywhere in the stack, not only
                // the direct caller.
                if (!i.getClassName().startsWith("com.qihoo.gaia")) {
                    continue;
                }

                Class cur = Class.forName(i.getClassName());
                Class top = cur;

                // Climbing to the outermost enclosing class lets nested and anonymous classes use
                // their owner's entry: a Runnable declared inside Feature_NightMode resolves to
                // Feature_NightMode and passes.
                while (top.getEnclosingClass() != null) {
                    top = top.getEnclosingClass();
                }

                if (allowedCallers.contains(cur)
                        || allowedCallers.contains(top)) {
                    return true;
                }
            } catch (Exception e) {
                //DO nothing
            }
        }

        return false;
    }

    public void injectScript(WebView view, String script) {
        // A non-WebViewEx view and a caller outside the whitelist both raise a debug assertion and
        // return without injecting.
        if (view == null || !(view instanceof WebViewEx)) {
            LogUtils.assertTrue(false);
            return;
        }

        if (!isCallerAllowed()) {
            LogUtils.assertTrue(false);
            return;
        }

        WebViewEx webViewEx = (WebViewEx) view;
        // The script goes to the view as it is, without the try/catch wrapping that PageInjector
        // adds.
        webViewEx.injectJavascript(script, managerKey);
    }
}
