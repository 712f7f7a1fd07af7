package com.qihoo.gaia.browser.feature.Feature_JsInject;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Rule for the JsInject engine.
 *
 * @see JsInjectConfig
 */
public class InjectRule {
    public enum TimingType {
        JI_TIMING_ON_PROGRESS_CHANGED, JI_TIMING_ON_LOAD_RESOURCE, JI_TIMING_DO_UPDATE_VISITED_HISTORY, JI_TIMING_ON_PAGE_STARTED, JI_TIMING_ON_PAGE_FINISHED, JI_TIMING_ON_RECEIVED_TITLE
    }
    /**
     * If this rule should be only executed once, if so, set this flag to true.
     * After it has been executed, it is removed from the config it belongs to
     * and the manager associated is rebuilt.
     *
     * @see JsInjectConfig
     * @see JsInjectManager#refresh(JsInjectConfig)
     */
    private boolean oneShot = false;

    private List<Pattern> urlPatterns = new ArrayList<Pattern>();
    private List<String> scripts = new ArrayList<String>();
    /**
     * A rule with no timings is never indexed and so never runs.
     */
    private List<TimingType> timings = new ArrayList<TimingType>();


    public InjectRule() {
    }

    public List<Pattern> getUrlPatterns() {
        return urlPatterns;
    }

    public InjectRule(String[] urlPatterns, String[] scripts, TimingType[] timings) {
        this();
        setUrlPatterns(urlPatterns);
        setScripts(scripts);
        setTimings(timings);
    }

    public List<String> getScripts() {
        return scripts;
    }

    public List<TimingType> getTimings() {
        return timings;
    }

    /**
     * Replaces any earlier timings rather than adding to them. Calling it with no arguments leaves
     * the rule inactive.
     */
    public void setTimings(TimingType... timings) {
        this.timings.clear();
        for (TimingType t : timings) {
            this.timings.add(t);
        }
    }

    /**
     * Replaces the scripts. Null or empty entries are kept here and skipped at injection.
     */
    public void setScripts(String... scripts) {
        this.scripts.clear();
        for (String s : scripts) {
            this.scripts.add(s);
        }
    }

    /**
     * Empty patterns are dropped. An invalid regex makes Pattern.compile throw
     * PatternSyntaxException, which is not caught here.
     */
    public void setUrlPatterns(String... urls) {
        urlPatterns.clear();
        for (String u : urls) {
            if (TextUtils.isEmpty(u)) {
                continue;
            }
            urlPatterns.add(Pattern.compile(u));
        }
    }

    public boolean isOneShot() {
        return oneShot;
    }

    public void setOneShot(boolean oneShot) {
        this.oneShot = oneShot;
    }
}
