/*
 * Stand-in for the native ad-filter engine's Subscription (see AppInfo): a filter list named by
 * URL, read from the engine's directory under the URL's last path part (e.g. easylist.txt).
 */
package com.haosou.filterengine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Subscription {
    final String url;
    private final FilterEngine engine;
    private List<Filter> filters;

    Subscription(FilterEngine engine, String url) {
        this.engine = engine;
        this.url = url;
    }

    synchronized List<Filter> getFilters() {
        if (filters == null) {
            filters = new ArrayList<Filter>();
            String dir = engine.jsEngine.fileSystem;
            String name = url.substring(url.lastIndexOf('/') + 1);
            File file = new File(dir == null ? "." : dir, name);
            if (file.isFile()) {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
                    try {
                        String line;
                        while ((line = in.readLine()) != null) {
                            line = line.trim();
                            if (line.length() > 0) {
                                filters.add(new Filter(line));
                            }
                        }
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    filters.clear();
                }
            }
        }
        return filters;
    }

    public void addToList() {
        engine.listed(this, true);
    }

    public void removeFromList() {
        engine.listed(this, false);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Subscription && ((Subscription) o).url.equals(url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }
}
