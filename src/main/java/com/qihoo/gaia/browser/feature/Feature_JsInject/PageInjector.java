/*
 * Runs a config's rules against one WebView. Rules are indexed by timing; each page event looks up
 * its timing, keeps the rules with a URL pattern that matches the current URL, and injects their
 * scripts as one javascript: call. Progress-timed rules fire at most once per load, guarded by
 * progressFired. One-shot rules are removed from the config after their first match, and the index
 * is rebuilt; rebuildIndex must also run after any other change to the config's rules, which
 * JsInjectManager.refresh triggers.
 */
package com.qihoo.gaia.browser.feature.Feature_JsInject;

import android.text.TextUtils;
import android.webkit.WebView;

import com.qihoo.gaia.browser.foundation.WebViewEx;
import com.qihoo.haosou.msearchpublic.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PageInjector {
    private JsInjectManager.ManagerKey key;
    private Map<InjectRule.TimingType, List<InjectRule>> rulesByTiming;
    private JsInjectConfig config;
    private boolean progressFired = false;
    // 进度不超过该值时重置标记，超过后对进度变化类规则只注入一次
    private final int progressThreshold = 25;

    public JsInjectConfig getConfig() {
        return config;
    }

    public void setConfig(JsInjectConfig config) {
        this.config = config;
    }

    public PageInjector(JsInjectManager.ManagerKey k) {
        key = k;
        rulesByTiming = new HashMap<InjectRule.TimingType, List<InjectRule>>();
        progressFired = false;
    }

    public PageInjector(JsInjectConfig config, JsInjectManager.ManagerKey k) {
        this(k);
        setConfig(config);
    }

    /**
     * Index all the rules by their timing.
     */
    void rebuildIndex() {
        rulesByTiming.clear();

        // clear drops the old lists and indexRule builds new ones, so a list already handed to
        // matchRules is never changed by a rebuild. Resetting progressFired lets progress rules
        // fire again under the new index.
        for (InjectRule r : config.getRules()) {
            for (InjectRule.TimingType t : r.getTimings()) {
                indexRule(t, r);
            }
        }

        progressFired = false;
    }

    private void indexRule(InjectRule.TimingType t, InjectRule r) {
        List<InjectRule> a = rulesByTiming.get(t);

        if (a == null) {
            a = new ArrayList<InjectRule>();
        }

        a.add(r);
        rulesByTiming.put(t, a);
    }

    void onPageFinished(WebView view, String url) {
        if (config.isEnabled()) {
            List<InjectRule> rules = rulesByTiming.get(InjectRule.TimingType.JI_TIMING_ON_PAGE_FINISHED);
            if (rules == null) {
                LogUtils.debug("No Matched Timings");
                return;
            } else {
                List<String> list = matchRules(url, rules);
                injectScripts(view, list);
            }
        }
    }

    void onPageStarted(WebView view, String url) {
        if (config.isEnabled()) {
            List<InjectRule> rules = rulesByTiming.get(InjectRule.TimingType.JI_TIMING_ON_PAGE_STARTED);
            if (rules == null) {
                LogUtils.debug("No Matched Timings");
                return;
            } else {
                List<String> list = matchRules(url, rules);
                injectScripts(view, list);
            }
        }
    }

    void onProgressChanged(WebView view, int newProgress) {
        if (config.isEnabled()) {
            if (view == null || !(view instanceof WebViewEx)) {
                LogUtils.assertTrue(false);
                return;
            }

            WebViewEx webViewEx = (WebViewEx) view;

            // For progress reports 10, 30, 60 and 100: 10 clears the flag, 30 matches and injects,
            // and 60 and 100 are skipped. A new load that reports 25 or less re-arms it.
            if (newProgress <= progressThreshold) {
                progressFired = false;
                return;
            }

            if (!progressFired) {
                List<InjectRule> rules = rulesByTiming.get(InjectRule.TimingType.JI_TIMING_ON_PROGRESS_CHANGED);
                if (rules == null) {
                    LogUtils.debug("No Matched Timings");
                    // Marked as fired even when there are no rules, so later reports in the same
                    // load skip the lookup.
                    progressFired = true;
                    return;
                } else {
                    // The URL is read from the view because progress callbacks carry none.
                    List<String> list = matchRules(webViewEx.getUrlWithIntercept(false), rules);
                    injectScripts(webViewEx, list);
                    progressFired = true;
                }
            }
        }
    }

    /**
     * Trying to match each rule to the current url and collect scripts to
     * execute. If a rule is set to oneShot rule, it's removed from the rule
     * list and a reindex will be performed on the config.
     */
    private List<String> matchRules(final String url, final List<InjectRule> rules) {
        boolean needRebuild = false;
        List<String> scripts = new ArrayList<String>();
        for (InjectRule r : rules) {
            List<Pattern> patterns = r.getUrlPatterns();

            // Every matching pattern adds the rule's scripts, so a rule with two patterns that
            // both match contributes its scripts twice. Removing a one-shot rule a second time has
            // no effect.
            for (Pattern p : patterns) {
                if (matchesPattern(url, p)) {
                    scripts.addAll(r.getScripts());

                    if (r.isOneShot()) {
                        config.removeRule(r);
                        needRebuild = true;
                    }
                }
            }
        }
        // Rebuilding once, after every rule has been checked, removes one-shot rules that were
        // taken out of the config from the index for later events.
        if (needRebuild) {
            rebuildIndex();
        }
        return scripts;
    }

    private boolean matchesPattern(String url, Pattern pattern) {
        if (TextUtils.isEmpty(url) || pattern == null) {
            return false;
        } else {
            Matcher m = pattern.matcher(url);

            // matches requires the whole URL to fit the pattern, not just part of it.
            return m.matches();
        }
    }

    private void injectScripts(WebView view, List<String> js) {
        if (js.size() == 0) {
            LogUtils.debug("No Matched Urls");
            return;
        }

        if (!(view instanceof WebViewEx)) {
            LogUtils.warn("invoke injectScript on non-WebViewEx object");
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:");
        // Example: ["javascript:a()", "b()"] becomes
        // javascript:try{a();}catch(e){console.log(e)};try{b();}catch(e){console.log(e)}; so an
        // error in one script is logged and the next still runs. Each entry is trimmed and loses
        // any leading javascript: prefix, because only one prefix may lead the combined URL.
        for (String s : js) {
            if ((s == null) || (TextUtils.isEmpty(s))) {
                continue;
            }
            String msg = s.trim();
            if (msg.startsWith("javascript:")) {
                msg = msg.substring("javascript:".length());
            }
            sb.append("try{");
            sb.append(msg);
            sb.append(";}catch(e){console.log(e)};");
        }
        String sendMsg = sb.toString();
        if (!TextUtils.isEmpty(sendMsg)) {
            WebViewEx viewEx = (WebViewEx) view;
            viewEx.injectJavascript(sendMsg, key);
        }
    }
}
