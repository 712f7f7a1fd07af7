/*
 * startLoading runs the task, and doInBackground reads the whole asset as one string on a worker
 * thread. It then inserts each non-empty space-separated word into the trie passed in. A null
 * trie, or a null result from the reader, ends the task without inserting anything.
 */
package com.qihoo.gaia.view.loader;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gaia.bean.DomainTrie;
import com.qihoo.haosou.core.BackgroundTask;
import com.qihoo.haosou.msearchpublic.util.AssetFileReader;

/**
 * Fills a DomainTrie in the background from the asset "domain_name", a list of top level domains
 * separated by spaces.
 */
public class DomainTrieLoader extends BackgroundTask<Void, Void, Void> {
    private final Context context;
    private final DomainTrie trie;

    public DomainTrieLoader(Context context, DomainTrie trie) {
        // Keeps the application context so that a pending task holds no activity.
        this.context = context.getApplicationContext();
        this.trie = trie;
    }

    public void startLoading(Void... params) {
        execute(params);
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (trie == null) {
            return null;
        }
        String names = new AssetFileReader(context).readString("domain_name");
        if (names == null) {
            return null;
        }
        // split drops trailing empty strings but keeps inner ones: "com  net" gives "com", "",
        // "net", and the check below skips the empty one.
        for (String key : names.split(" ")) {
            if (!TextUtils.isEmpty(key)) {
                trie.insert(key);
            }
        }
        return null;
    }
}
