package com.qihoo.gaia.browser.feature.Feature_JsInject;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration of the JsInject machine. A configuration contains a set
 * of Rules and states. The rules define what to inject in the page
 * and the timings of injection.
 * @see InjectRule
 * @see JsInjectManager#register(WebView,JsInjectConfig)
 */
public class JsInjectConfig {
    private String key;
    /**
     * Nothing in this class sets this to false.
     */
    private boolean enabled = true;
    private List<InjectRule> rules = new ArrayList<InjectRule>();

    public JsInjectConfig() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * This is the live list. After changing it, refresh the manager so its timing index matches.
     */
    public List<InjectRule> getRules() {
        return rules;
    }

    /**
     * InjectRule does not override equals, so only the same object counts as a duplicate.
     */
    public void addRule(InjectRule rule) {
        if (rule != null && !rules.contains(rule)) {
            rules.add(rule);
        }
    }

    /**
     * Once marked one-shot, the rule is removed after its first URL match.
     */
    public void activateRule(InjectRule rule) {
        if (rule != null) {
            if (!rules.contains(rule)) {
                rules.add(rule);
            }
            rule.setOneShot(true);
        }
    }

    public void removeRule(InjectRule rule) {
        if (rule != null) {
            rules.remove(rule);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

}
