/*
 * Caches findViewById results per id in a SparseArray stored as the view's tag, so repeated
 * lookups reuse earlier results.
 */
package com.qihoo.haosou.core.floatwindow;

import android.util.SparseArray;
import android.view.View;

public class ViewFinder {

    public static <T extends View> T findView(View v, int id) {
        T t = null;
        // Any other tag object on v fails this cast.
        SparseArray<View> cache = (SparseArray<View>) v.getTag();
        if (cache == null) {
            cache = new SparseArray<View>();
            v.setTag(cache);
        }
        View  view = cache.get(id);
        if(view == null){
            view = v.findViewById(id);
            cache.put(id, view);
        }
        t = (T) view;
        return t;
    }
}
