/*
 * Stand-in for the native ad-filter engine (see AppInfo). A URL is matched against the listed
 * subscriptions; an exception filter that matches wins over a blocking one.
 */
package com.haosou.filterengine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterEngine {
    public enum ContentType { OTHER, SCRIPT, IMAGE, STYLESHEET, OBJECT, SUBDOCUMENT, DOCUMENT, XMLHTTPREQUEST }

    final JsEngine jsEngine;
    private final Map<String, Subscription> known = new HashMap<String, Subscription>();
    private final List<Subscription> listed = new ArrayList<Subscription>();

    public FilterEngine(JsEngine jsEngine) {
        this.jsEngine = jsEngine;
    }

    public synchronized Subscription getSubscription(String url) {
        Subscription s = known.get(url);
        if (s == null) {
            s = new Subscription(this, url);
            known.put(url, s);
        }
        return s;
    }

    public synchronized List<Subscription> getListedSubscriptions() {
        return new ArrayList<Subscription>(listed);
    }

    synchronized void listed(Subscription s, boolean add) {
        listed.remove(s);
        if (add) {
            listed.add(s);
        }
    }

    public Filter matches(String url, ContentType contentType, String[] documentUrls) {
        Filter blocking = null;
        for (Subscription s : getListedSubscriptions()) {
            for (Filter f : s.getFilters()) {
                if (f.matches(url)) {
                    if (f.getType() == Filter.Type.EXCEPTION) {
                        return f;
                    }
                    if (blocking == null && f.getType() == Filter.Type.BLOCKING) {
                        blocking = f;
                    }
                }
            }
        }
        return blocking;
    }
}
