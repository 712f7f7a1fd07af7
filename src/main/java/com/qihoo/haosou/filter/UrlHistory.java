/*
 * Maps each URL to a src value and follows those links backward to rebuild up to ten steps ending
 * at a given URL, oldest first.
 */
package com.qihoo.haosou.filter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UrlHistory {
    private final LruCache cache = new LruCache();

    public void put(final String url, final String src) {
        cache.put(url, src);
    }

    public List<String> getRecent(final String top) {
        final List<String> result = new ArrayList<>();
        String last = top;
        // Each step prepends, then follows the link. After put("b","a") and put("c","b"),
        // getRecent("c") gives [a, b, c]. A cycle stops after 10 entries.
        for (int i = 0; i < 10; i++) {
            if (last == null) break;
            result.add(0, last);
            last = cache.get(last);
        }
        return result;
    }

    /**
     * The map is access-ordered, so get refreshes an entry, and the least recently used entry is
     * dropped once the size passes 5000.
     */
    private static class LruCache extends LinkedHashMap<String, String> {
        public LruCache() {
            super(5001, 0.75f, true);
        }
        
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
            return size() > 5000;
        }
    }
}
